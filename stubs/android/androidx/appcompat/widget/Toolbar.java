// Stand-in for androidx.appcompat's Toolbar: only its menu view, which this app reads.
package androidx.appcompat.widget;

/**
 * A plain object here, unlike appcompat's Toolbar, which is a ViewGroup.
 */
public class Toolbar {

    public ActionMenuView menuView;
}

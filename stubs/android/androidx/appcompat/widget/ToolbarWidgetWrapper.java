// Stand-in for androidx.appcompat's ToolbarWidgetWrapper: only the members this app reads.
package androidx.appcompat.widget;

/**
 * Implements nothing here; appcompat's ToolbarWidgetWrapper implements DecorToolbar.
 */
public class ToolbarWidgetWrapper {

    public final Toolbar toolbar;

    public ToolbarWidgetWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}

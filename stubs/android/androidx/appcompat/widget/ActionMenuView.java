// Stand-in for androidx.appcompat's ActionMenuView: only its presenter, which this app reads.
package androidx.appcompat.widget;

import compat.OverflowMenuPresenter;

/**
 * A plain object here, unlike appcompat's ActionMenuView, which extends LinearLayoutCompat.
 */
public class ActionMenuView {

    public OverflowMenuPresenter presenter;
}

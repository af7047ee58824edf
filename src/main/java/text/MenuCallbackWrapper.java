/*
 * Bridges menu-presenter callbacks to a toolbar host's window callback, and for other owners picks
 * a text direction from leading characters. The single owner field is cast at each use. An
 * instance built for a toolbar host therefore serves only the menu callbacks, and one built with a
 * DirectionAlgorithm or null serves only resolveDirectionality. The dispatching flag guards
 * onCloseMenu against re-entry and also acts as the direction fallback.
 */
package text;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import compat.OverflowMenuPresenter;

import menu.MenuCallback;
import menu.PanelMenu;
import menu.PopupHelper;

import support.ToolbarMenuHost;

public final class MenuCallbackWrapper implements MenuCallback
{
    public final Object owner;
    /**
     * For toolbar owners this is set only while onCloseMenu runs. For direction owners the
     * constructor value is the default right-to-left answer.
     */
    public boolean dispatching;

    public MenuCallbackWrapper(Object owner)
    {
        this.owner = owner;
    }

    // region MenuCallback

    @Override
    public boolean onOpenSubMenu(PanelMenu subMenu)
    {
        final ToolbarMenuHost owner = (ToolbarMenuHost) this.owner;
        owner.windowCallback.onMenuOpened(108, subMenu);
        return true;
    }


    @Override
    public void onCloseMenu(PanelMenu menu, boolean allMenusAreClosing)
    {
        // Ignore re-entrant close callbacks
        if (dispatching) {
            return;
        }
        // Raised before the overflow is hidden, so any close callback that reaches this method
        // while the popup is hidden or dismissed returns at the guard instead of notifying the
        // window callback a second time.
        dispatching = true;
        final ToolbarMenuHost owner = (ToolbarMenuHost) this.owner;
        final ActionMenuView menuView = owner.toolbarWrapper.toolbar.menuView;
        if (menuView != null) {
            final OverflowMenuPresenter presenter = menuView.presenter;
            if (presenter != null) {
                presenter.hideOverflowMenu();
                final PopupHelper menuPopup = presenter.overflowPopup;
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.popup.dismiss();
                }
            }
        }
        owner.windowCallback.onPanelClosed(108, menu);
        dispatching = false;
    }


    // endregion

    // region Constructors

    public MenuCallbackWrapper(DirectionAlgorithm owner, boolean dispatching)
    {
        this.owner = owner;

        this.dispatching = dispatching;

    }
    public MenuCallbackWrapper(BottomSheetBehavior owner, boolean dispatching)
    {
        this.owner = owner;
        this.dispatching = dispatching;

    }

    public boolean isDispatching()
    {
        return dispatching;
    }

    // endregion

    // region Text direction

    /**
     * Decide the direction from the first strong directional character in the first
     * {@code len} characters; returns {@code true} for right-to-left and falls back to
     * {@link #isDispatching()} when no strong character is found.
     */
    public boolean resolveDirectionality(CharSequence cs, int len)
    {
        // Rejects a null sequence or a len outside 0..cs.length(). A len of 0 skips the loop and
        // falls through to the default.
        if(cs == null || len < 0 || cs.length() - len < 0) throw new IllegalArgumentException();
        // A null owner skips the scan and returns the default flag. A non-null owner that is not a
        // DirectionAlgorithm fails this cast.
        if ((DirectionAlgorithm) owner == null) {
            return isDispatching();
        }
        int type = 2; // unknown
        // The loop stops once type becomes 0 or 1, while weak and neutral characters leave it at
        // 2. For "12 ab" the digits and the space keep type at 2, then 'a' sets it to 1, so the
        // result is false.
        for (int i = 0; i < len && type == 2; i++) {
            byte directionality = Character.getDirectionality(cs.charAt(i));
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    type = 0; // rtl
                } else {
                    switch (directionality) {
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                            type = 1; // ltr
                            break;

                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                            type = 0; // rtl
                            break;

                        default:
                            type = 2; // unknown
                    }

                }
            } else {
                type = 1; // ltr

            }

        }
        if (type != 0) {
            if (type != 1) {
                return isDispatching();
            }
            return false;

        }
        return true;
    }

    // endregion
}

/*
 * Wraps a PopupWindow, which must be non-null because isShowing reads it directly.
 */
package menu;

import android.widget.PopupWindow;

/**
 * Ventana emergente de un menú.
 */
public final class PopupHelper
{
    public final PopupWindow popup;

    public PopupHelper(PopupWindow popup)
    {
        this.popup = popup;
    }

    public boolean isShowing()
    {
        return popup.isShowing();
    }
}

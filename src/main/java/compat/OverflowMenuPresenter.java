/*
 * Holds the two popup windows of a toolbar overflow menu. hideOverflowMenu dismisses only
 * overflowMenu and leaves overflowPopup untouched. It returns false when overflowMenu is null or
 * hidden.
 */
package compat;

import menu.PopupHelper;

/**
 * Presentador del menú de desbordamiento de una barra de herramientas.
 */
public class OverflowMenuPresenter
{
    /** Ventana del menú de desbordamiento */
    public PopupHelper overflowMenu;
    /** Ventana del submenú abierto desde el desbordamiento */
    public PopupHelper overflowPopup;

    /** Cierra el menú de desbordamiento si se está mostrando, e indica si lo cerró */
    public boolean hideOverflowMenu()
    {
        if (overflowMenu != null && overflowMenu.isShowing())
        {
            overflowMenu.popup.dismiss();
            return true;
        }
        return false;
    }
}

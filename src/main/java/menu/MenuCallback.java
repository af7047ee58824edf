/*
 * Callbacks a menu presenter makes when a submenu opens or menus close.
 */
package menu;

/**
 * Avisos de apertura y cierre de los menús de un presentador.
 */
public interface MenuCallback
{
    boolean onOpenSubMenu(PanelMenu subMenu);

    void onCloseMenu(PanelMenu menu, boolean allMenusAreClosing);
}

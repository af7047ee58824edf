package menu;

import android.view.Menu;

/**
 * El menú que entrega un presentador.
 */
public interface PanelMenu extends Menu
{
}

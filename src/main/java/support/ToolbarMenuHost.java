/*
 * Pairs the Window.Callback that receives menu open and close notices with the
 * ToolbarWidgetWrapper whose toolbar owns those menus.
 */
package support;

import android.view.Window;

import androidx.appcompat.widget.ToolbarWidgetWrapper;

/**
 * La ventana y la barra de herramientas cuyos menús atiende un MenuCallbackWrapper.
 */
public final class ToolbarMenuHost
{
    public final Window.Callback windowCallback;
    public final ToolbarWidgetWrapper toolbarWrapper;

    public ToolbarMenuHost(Window.Callback windowCallback, ToolbarWidgetWrapper toolbarWrapper)
    {
        this.windowCallback = windowCallback;
        this.toolbarWrapper = toolbarWrapper;
    }
}

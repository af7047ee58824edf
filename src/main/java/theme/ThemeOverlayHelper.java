/*
 * Wraps a context in a ThemedContext that carries the overlay named by the materialThemeOverlay
 * attribute, then layers the view's own theme attribute on top. The original context comes back
 * unchanged when no overlay is set. It also comes back unchanged when the context is already a
 * ThemedContext with that same overlay, which avoids wrapping a wrapped context again.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.selnoza.R;

import wrappers.ThemedContext;

/**
 * Envuelve un contexto con la superposición de tema indicada en los atributos de estilo.
 */
public abstract class ThemeOverlayHelper
{
    public static final int[] themeAttrs = new int[]
            {
                    android.R.attr.theme,
                    R.attr.theme,

            };
    public static final int[] wrapperAttrs = new int[] { R.attr.materialThemeOverlay, };

    public static Context wrapWithStyleOverlay(Context context, AttributeSet attrs,
                                               int defStyleAttr, int defStyleRes)
    {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, wrapperAttrs, defStyleAttr, defStyleRes);
        final int overlayId = a.getResourceId(0, 0);
        a.recycle();
        boolean contextHasOverlay = context instanceof ThemedContext
                                             && ((ThemedContext) context).themeResId == overlayId;
        if (overlayId != 0 && !contextHasOverlay)
        {
            final ThemedContext wrapped = new ThemedContext(context, overlayId);
            // Theme attributes are read from the original context
            final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
            final int androidTheme = ta.getResourceId(0, 0);
            final int appTheme = ta.getResourceId(1, 0);
            ta.recycle();
            // The framework theme attribute wins over the app one. With neither set, the wrapper
            // keeps only the overlay.
            final int themeId = (androidTheme != 0 ? androidTheme : appTheme);
            if (themeId != 0)
            {
                // Passing true forces the style to override values the overlay already set.
                wrapped.getTheme().applyStyle(themeId, true);
            }
            return wrapped;
        }
        return context;
    }
}

/*
 * Lists both the platform lineHeight and the app's own lineHeight attribute, beside letterSpacing,
 * as one styled-attribute lookup array.
 */
package res;

import com.selnoza.R;

/**
 * Atributos de estilo que leen los widgets, en orden ascendente de id.
 */
public abstract class StyleableAttrs
{
    public static final int[] textAppearance = new int[]
            {
                    android.R.attr.letterSpacing,
                    android.R.attr.lineHeight,
                    R.attr.lineHeight,
            };
}

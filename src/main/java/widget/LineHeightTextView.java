package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialAttributes;

import com.selnoza.R;

import compat.CompatTextView;

import res.StyleableAttrs;

/**
 * TextView que aplica la altura de línea definida en el estilo de texto
 * cuando se llama a {@link #setTextAppearance(Context, int)}.
 */
public final class LineHeightTextView extends CompatTextView
{

    // region Constructors

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Override — textAppearance

    /**
     * Llama primero al super para que el resto de atributos del estilo se apliquen y,
     * si el atributo booleano del tema lo permite, resuelve la altura de línea del
     * estilo y la aplica mediante {@link #setLineHeight(int)}.
     */
    @Override
    public final void setTextAppearance(Context context, int resId)
    {
        super.setTextAppearance(context, resId);

        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true))
        {
            TypedArray ta = context.getTheme().obtainStyledAttributes(resId, StyleableAttrs.textAppearance);
            // The line height is resolved with the view's own context, so any theme attribute
            // reference follows the view's theme rather than the passed context.
            final int lineHeightPx = firstDimensionPixelSize(getContext(), ta, 1, 2);
            // The array must not be read after recycling, which is why the value is copied out
            // first.
            ta.recycle();

            // Only a missing value (-1) is skipped; a resolved height of 0 is still applied.
            if (lineHeightPx >= 0)
            {
                setLineHeight(lineHeightPx);
            }
        }
    }
    // endregion

    // region Internals

    /**
     * Devuelve la primera dimensión en píxeles de {@code ta} entre los índices de {@code indices}.
     * Si el valor es una referencia a un atributo del tema, se resuelve en el tema de {@code context}.
     *
     * Iteración con {@code result < 0} como centinela: en cuanto un atributo devuelve
     * un valor válido, no se prueban más.
     *
     * @param ta TypedArray del estilo.
     * @param indices Índices de atributo ordenados por prioridad (el primero gana).
     * @return Dimensión en píxeles, o {@code -1} si no encuentra ningún atributo válido.
     */
    public static int firstDimensionPixelSize(Context context, TypedArray ta, int... indices)
    {
        // Any negative result counts as not found, so a negative dimension also lets the next
        // index be tried.
        int result = -1;
        for (int i = 0; i < indices.length && result < 0; i++)
        {
            int index = indices[i];

            TypedValue tv = new TypedValue();
            // TYPE_ATTRIBUTE means the style points at a theme attribute instead of holding a
            // dimension, so tv.data is that attribute id.
            if (ta.getValue(index, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE)
            {
                final int resId = tv.data;
                final TypedArray innerTa = context.getTheme().obtainStyledAttributes(new int[] { resId });
                result = innerTa.getDimensionPixelSize(0, -1);
                innerTa.recycle();
            }
            else
            {
                result = ta.getDimensionPixelSize(index, -1);
            }
        }
        return result;
    }
    // endregion

}

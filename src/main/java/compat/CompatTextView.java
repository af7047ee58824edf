/*
 * Passes all three constructor arguments straight to TextView and adds no behaviour of its own.
 */
package compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView base de los widgets de texto de la app.
 */
public class CompatTextView extends TextView
{
    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}

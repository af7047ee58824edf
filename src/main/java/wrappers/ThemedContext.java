/*
 * Adds a public final copy of the theme resource id passed to the constructor, which tests read to
 * check which overlay was applied.
 */
package wrappers;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * ContextThemeWrapper que recuerda el tema con el que se creó.
 */
public class ThemedContext extends ContextThemeWrapper
{
    public final int themeResId;

    public ThemedContext(Context base, int themeResId)
    {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}

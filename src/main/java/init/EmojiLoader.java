/*
 * Keeps one Context in a final field; nothing else is stored.
 */
package init;

import android.content.Context;

/**
 * Contexto con el que se cargan los metadatos de emoji.
 */
public final class EmojiLoader
{
    public final Context context;

    public EmojiLoader(Context context)
    {
        this.context = context;
    }
}

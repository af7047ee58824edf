/*
 * Single-method callback; implementations are handed the Typeface that was loaded.
 */
package fonts;

import android.graphics.Typeface;

/**
 * Callback del llamador que recibe la tipografía cargada.
 */
public interface TypefaceReceiver
{
    void onTypefaceRetrieved(Typeface typeface);
}

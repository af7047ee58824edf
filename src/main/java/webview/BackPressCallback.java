/*
 * Handles back presses by stepping back through WebView history. Once history is empty, a second
 * press within 2000 ms is needed to finish the activity.
 */
package webview;

import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.selnoza.MainActivity;

public final class BackPressCallback extends OnBackPressedCallback
{
    public final MainActivity activity;
    /**
     * Starts at 0, so the first press with empty history is always too late to exit and shows the
     * hint toast instead.
     */
    public long lastBackPressTime = 0;

    public BackPressCallback(MainActivity activity)
    {
        super(true);
        this.activity = activity;
    }

    // Navigates back in the WebView; otherwise a second press within two seconds exits
    @Override
    public final void handleOnBackPressed()
    {
        if (activity.webView.canGoBack())
        {
            activity.webView.goBack();
        }
        else if (System.currentTimeMillis() - lastBackPressTime < 2000)
        {
            activity.finish();
        }
        else
        {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(activity, "Presione de nuevo para salir de RXFI", Toast.LENGTH_SHORT).show();
        }
    }
}

package webview;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selnoza.MainActivity;

import java.io.File;

/**
 * Gestiona el file chooser HTML: sustituye el callback pendiente del WebView,
 * vacía el directorio de capturas y lanza el selector de Android.
 */
 public final class FileChooserChromeClient extends WebChromeClient
 {
    public final MainActivity activity;
    public FileChooserChromeClient(MainActivity activity)
    {
        this.activity = activity;
    }

     @Override
     public final boolean onShowFileChooser(WebView webView, ValueCallback uploadCallback, WebChromeClient.FileChooserParams params)
     {
         // Cancel any previous callback
         ValueCallback pending = activity.fileCallback;
         // A pending callback must be answered before it is replaced; null reports the earlier
         // chooser as cancelled.
         if (pending != null) pending.onReceiveValue(null);
         activity.fileCallback = uploadCallback;

         // Clean stale entries
         File[] files = activity.getCaptureDir().listFiles();
         // listFiles returns null when the directory is missing or unreadable; failed deletes are
         // ignored.
         if (files != null) for (File file : files) file.delete();

         // Launch file picker
         try
         {
             activity.fileChooserLauncher.launch(MainActivity.createFileChooserIntent(activity));
         }
         catch (Exception e)
         {
             // Returning false tells the WebView the chooser was not shown, so the callback must
             // not be kept.
             activity.fileCallback = null;
             return false;
         }

         return true;
     }

}

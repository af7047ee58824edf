/*
 * Runs one of two off-thread jobs chosen by kind. Kind 0 converts picked HEIC images into JPEG
 * copies, and any other kind loads emoji font metadata for an EmojiLoader. The three Object fields
 * change meaning with kind, so the constructor arguments must match the casts in run. Results
 * leave through a UiDispatchTask posted on the UI thread for kind 0, and through the
 * LoaderCallback otherwise.
 */
package webview;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;
import androidx.emoji2.text.FontRequestMetadataLoader;
import androidx.emoji2.text.LoaderCallbackWrapper;

import com.selnoza.MainActivity;

import config.FontConfig;

import init.EmojiLoader;

import loader.LoaderCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Tarea en segundo plano para operaciones I/O sin bloquear el hilo de UI.
 *
 */
public final class BackgroundTask implements Runnable
{

    public final int kind; // 0 = HEIC to JPEG conversion, other = EmojiCompat metadata loading
    public final Object target; // MainActivity | EmojiLoader
    public final Object payload; // Uri[]      | LoaderCallback
    public final Object extra; // ValueCallback | ThreadPoolExecutor

    /**
     * target, payload and extra must have the types listed for the kind or run throws
     * ClassCastException.
     */
    public BackgroundTask(Object target, Object payload, Object extra, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
            {
                MainActivity activity = (MainActivity) target;
                Uri[] uris = (Uri[]) payload;
                // The output matches the input index for index, so entry i always answers uris[i],
                // converted or not. On API 28+, [a.heic, b.png] yields [content URI of a new JPEG,
                // b.png].
                Uri[] resolvedUris = new Uri[uris.length];

                for (int idx = 0; idx < uris.length; idx++)
                {
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.isHeic(uris[idx]))
                    {
                        try
                        {
                            ImageDecoder.Source source = ImageDecoder.createSource(
                                    activity.getContentResolver(), uris[idx]);
                            Bitmap bitmap = ImageDecoder.decodeBitmap(source,
                                    new DecodeListener());

                            // The millisecond timestamp names each copy in the capture directory,
                            // which the file chooser client empties before each new pick.
                            File file = new File(activity.getCaptureDir(),
                                    "rx_" + System.currentTimeMillis() + ".jpg");
                            try (
                                    OutputStream os = new FileOutputStream(file)) {
                                // Quality 92 on the 0–100 JPEG scale. The bitmap is recycled right
                                // after writing to release its pixel memory before the next image.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, os);
                            }

                            bitmap.recycle();
                            // The copy is exposed through the app's FileProvider authority, so the
                            // WebView receives a content URI rather than a file path.
                            uri = FileProvider.getUriForFile(activity,
                                    MainActivity.FILE_PROVIDER_AUTHORITY, file);
                        } catch (Exception e) {
                            Log.w("RXFI", "HEIC conversion failed", e);
                            // uri stays null → fall through to fallback
                        }
                    }

                    // Fallback: use original URI when no converted copy was made
                    if (uri == null)
                        uri = uris[idx];
                    resolvedUris[idx] = uri;
                }

                // Post result back to UI thread
                activity.runOnUiThread(
                        new UiDispatchTask((ValueCallback) extra, 0, resolvedUris));
                break;
            }

            default: {
                EmojiLoader loader = (EmojiLoader) target;
                LoaderCallback callback = (LoaderCallback) payload;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
                try {
                    FontConfig config = LoaderCallback.createConfig(loader.context);
                    if (config != null){
                        FontRequestMetadataLoader metadataLoader = (FontRequestMetadataLoader) config.metadataLoader;
                        // The executor is set under the loader's lock before load is called, so
                        // the metadata loader runs on this pool.
                        synchronized (metadataLoader.lock){ metadataLoader.executor = executor; }
                        config.metadataLoader.load(new LoaderCallbackWrapper(callback, executor));
                    } else {
                        // Caught just below, so a missing font config takes the same failure path
                        // as any load error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                } catch (Throwable e){
                    callback.onFailed(e);
                    // On failure the callback is told first, then the pool is shut down. On
                    // success the executor is handed to the callback wrapper instead.
                    executor.shutdown();
                }
                break;
            }
        }
    }
}

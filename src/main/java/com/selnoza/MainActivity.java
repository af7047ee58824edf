/*
 * Builds the app's single screen around a WebView and runs its image-upload round trip. onCreate
 * installs a launcher that starts activities with FILE_CHOOSER_REQUEST, sets up the WebView, its
 * chrome client and the script bridge, then loads the page. The pick returns through
 * onActivityResult. That method takes the pending fileCallback and turns the result intent into
 * URIs with pickedUris. It then hands them to a BackgroundTask thread, or answers null when
 * nothing was picked.
 */
package com.selnoza;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;

import webview.BackPressCallback;
import webview.BackgroundTask;
import webview.FileChooserChromeClient;

import java.io.File;
import java.util.Locale;

// ─────────────────────────────────────────────────────────────────────────────
//
//  Actividad principal: un WebView que abre la página local y expone el
//  puente WebAppInterface como "Android".
//
// ─────────────────────────────────────────────────────────────────────────────
public class MainActivity extends Activity {

    private static final int FILE_CHOOSER_REQUEST = 1;

    /** Authority of the manifest's FileProvider */
    public static final String FILE_PROVIDER_AUTHORITY = "com.selnoza.fileprovider";

    public WebView webView;
    /**
     * The WebView's pending upload callback, or null when none is waiting. onActivityResult reads
     * and clears it before anything else, so a repeated or late result finds null and returns
     * without answering twice.
     */
    public ValueCallback fileCallback;
    public ActivityResultLauncher<Intent> fileChooserLauncher;

    private final BackPressCallback backPressCallback = new BackPressCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileChooserLauncher = new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent intent) {
                startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            }
        };

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        // Registered before loadUrl, since an added interface only becomes visible to pages loaded
        // after the call.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/index.html");
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        backPressCallback.handleOnBackPressed();
    }

    /** Resultado del selector: las URIs elegidas pasan al WebView, o null si se canceló */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ValueCallback callback = fileCallback;
        fileCallback = null;
        if (callback == null) return;

        // A cancelled pick gives an empty array, which takes the else branch: for example,
        // RESULT_CANCELED with null data answers the callback with null.
        Uri[] uris = resultCode == RESULT_OK ? pickedUris(data) : new Uri[0];
        if (uris.length > 0) {
            new Thread(new BackgroundTask(this, uris, callback, 0)).start();
        } else {
            callback.onReceiveValue(null);
        }
    }

    /**
     * ClipData is read first because a multi-selection returns every pick there, in order. A
     * single pick may only set getData, and no data at all gives an empty array.
     */
    private static Uri[] pickedUris(Intent data) {
        if (data == null) return new Uri[0];
        ClipData clip = data.getClipData();
        if (clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            return uris;
        }
        return data.getData() != null ? new Uri[] { data.getData() } : new Uri[0];
    }

    /** Directorio en caché para las copias JPEG de las fotos HEIC */
    public File getCaptureDir() {
        File dir = new File(getCacheDir(), "captures");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static Intent createFileChooserIntent(MainActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return Intent.createChooser(intent, "Seleccionar imagen");
    }

    public boolean isHeic(Uri uri) {
        String type = getContentResolver().getType(uri);
        if ("image/heic".equals(type) || "image/heif".equals(type)) return true;
        // Falls back to the path suffix when the resolver gives no HEIC type. Lowercasing with
        // Locale.ROOT makes "IMG.HEIC" match on any device locale, and a null path becomes "" and
        // returns false.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        return path.endsWith(".heic") || path.endsWith(".heif");
    }
}

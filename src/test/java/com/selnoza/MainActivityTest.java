/*
 * Drives MainActivity and its WebAppInterface bridge under Robolectric. It covers the loaded page,
 * network state, local project files, export to Downloads, sharing, toasts, back presses and the
 * image-upload round trip. Each test builds a fresh activity and fetches the bridge through the
 * WebView shadow. Work posted to the main thread is flushed by idling the main looper before
 * asserting, and the upload test also polls for its background thread.
 */
package com.selnoza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import webview.FileChooserChromeClient;
import webview.ShareFileTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Small byte payload; the tests only compare it byte for byte after it passes through export
     * or sharing.
     */
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

    private MainActivity activity;
    private WebAppInterface bridge;

    @Before
    public void startApp() throws Exception {
        // FileProvider keeps the roots it read per authority, and each test has its own cache dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same object that page script reaches as window.Android.
        bridge = (WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    /** The README's start command runs this test: it prints what the app opened. */
    @Test
    public void start() {
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertTrue(web.getWebChromeClient() instanceof FileChooserChromeClient);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals(activity, bridge.context);
        System.out.println("MainActivity opened " + web.getLastLoadedUrl() + " with the "
                + bridge.getClass().getSimpleName() + " bridge as \"Android\"");
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes isOnline true; with no active network it turns false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(bridge.isOnline());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(bridge.isOnline());
    }

    @Test
    public void localProjects() throws Exception {
        assertEquals("OK:p1", bridge.saveProjectFile("p1", "{\"id\":\"p1\",\"name\":\"Uno\"}"));
        // "../p2" is stored and reported as "p2", so an id cannot leave the projects directory.
        assertEquals("OK:p2", bridge.saveProjectFile("../p2", "{\"id\":\"p2\"}"));
        assertEquals("{\"id\":\"p1\",\"name\":\"Uno\"}", bridge.loadProjectFile("p1"));
        // A file with broken JSON is written straight into the projects directory. Listing skips
        // it, which is why two entries come back and not three.
        try (FileOutputStream bad = new FileOutputStream(
                new File(bridge.getProjectsDir(), "case_bad.json"))) {
            bad.write("{not json".getBytes());
        }

        JSONArray list = new JSONArray(bridge.listProjectFiles());
        assertEquals(2, list.length());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("id") + "=" + list.getJSONObject(i).getString("name"));
        }
        assertTrue(names.contains("p1=Uno"));
        // p2 was saved without a name, so the listing fills in the default name.
        assertTrue(names.contains("p2=Plan Quirúrgico"));

        assertEquals("OK", bridge.deleteProjectFile("p1"));
        // Once deleted, loading returns "" instead of failing.
        assertEquals("", bridge.loadProjectFile("p1"));
        assertEquals(1, new JSONArray(bridge.listProjectFiles()).length());

        // An id that cleans to empty: saved under a timestamp, never loaded or deleted by it.
        assertTrue(bridge.saveProjectFile("/../", "{}").matches("OK:\\d+"));
        assertEquals("", bridge.loadProjectFile("/../"));
        assertEquals("ERR:empty_id", bridge.deleteProjectFile("/../"));
    }

    @Test
    public void saveToDownloadsWritesCacheAndMediaStoreThenShares() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // The first insert of a test gets id 1.
        Uri entry = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream downloads = new ByteArrayOutputStream();
        // The write to the MediaStore entry lands in this in-memory stream, so the exported bytes
        // can be checked.
        shadowOf(resolver).registerOutputStream(entry, downloads);

        // A data URL with a base-64 payload and a name holding a slash: the slash becomes an
        // underscore, giving plan_01.png.
        String result = bridge.saveToDownloads(
                "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP),
                "image/png", "plan/01.png");
        // Runs any work the bridge posted to the main thread before the toast and the started
        // activity are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OK:plan_01.png", result);
        File cacheCopy = new File(activity.getCacheDir(), "shared_plans/plan_01.png");
        assertArrayEquals(PNG, Files.readAllBytes(cacheCopy.toPath()));
        assertArrayEquals(PNG, downloads.toByteArray());
        // The entry is inserted with IS_PENDING 1 under its relative path and updated to 0
        // afterwards, so other apps see it only once the bytes are complete.
        ContentValues inserted = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("Download/RXFI_Planes",
                inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        ShadowContentResolver.UpdateStatement update = shadowOf(resolver).getUpdateStatements().get(0);
        assertEquals(entry, update.getUri());
        assertEquals(0, (int) update.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals("Exportado en Descargas/RXFI_Planes/plan_01.png",
                ShadowToast.getTextOfLatestToast());
        // The share chooser started after the export streams the very same bytes.
        assertArrayEquals(PNG, sharedBytes(shadowOf(activity).getNextStartedActivity()));

        // "data:,A" has an empty header and a payload that is not valid base-64, so the call
        // returns an ERR: text and the toast reports the failure.
        assertEquals("ERR:bad base-64", bridge.saveToDownloads("data:,A", "image/png", "x.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al exportar: "));
    }

    @Test
    public void shareFileOpensTheChooser() throws Exception {
        // Plain base-64 with line wrapping, not a data URL, is also accepted.
        assertEquals("OK:a.png", bridge.shareFile(Base64.encodeToString(PNG, Base64.DEFAULT),
                "image/png", "a.png"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Plan Quirúrgico RXFI — a.png", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The send intent must grant read access so the receiving app can open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(PNG, sharedBytes(chooser));

        // A file the provider can't share only says where it was saved.
        new ShareFileTask(bridge, new File("/outside.png"), "image/png", "outside.png").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Guardado en Descargas/RXFI_Planes/outside.png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showToast() {
        // The toast is checked only after the main looper is idled, so a toast posted there is
        // shown first.
        bridge.showToast("hola");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hola", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPressGoesBackThenAsksBeforeExit() {
        // With history, a back press goes back one page and the activity stays open.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        // Without history, the first press only shows a warning toast and the second press
        // finishes the activity.
        activity.onBackPressed();
        assertEquals("Presione de nuevo para salir de RXFI", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileUploadHandsPickedImagesToTheWebView() throws Exception {
        FileChooserChromeClient client =
                (FileChooserChromeClient) shadowOf(activity.webView).getWebChromeClient();
        // The file carries PNG bytes under a .heic name, so the suffix check in isHeic picks it
        // for conversion.
        File heic = new File(activity.getCacheDir(), "photo.heic");
        try (FileOutputStream out = new FileOutputStream(heic)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // plain.png is never written; it is not HEIC, so its URI is passed back unchanged.
        Uri plain = Uri.fromFile(new File(activity.getCacheDir(), "plain.png"));
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;

        // true means the client took the callback and started a chooser around a GET_CONTENT pick.
        assertTrue(client.onShowFileChooser(activity.webView, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent result = new Intent();
        // Two picks in ClipData, plain first; the reply keeps that order.
        ClipData clip = ClipData.newRawUri("", plain);
        clip.addItem(new ClipData.Item(Uri.fromFile(heic)));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);

        // Conversion runs on a separate thread, so this waits up to 500 × 10 ms, about 5 s. Each
        // round idles the main looper so a reply posted there reaches the callback.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Uri[] uris = received.get(0);
        assertEquals(plain, uris[0]);
        // The HEIC pick is replaced by a content URI for a file under captures, whose stream
        // starts with the JPEG start-of-image bytes.
        assertEquals("content", uris[1].getScheme());
        assertTrue(uris[1].getPath().startsWith("/captures/rx_"));
        try (InputStream in = activity.getContentResolver().openInputStream(uris[1])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The pending callback is cleared once answered.
        assertNull(activity.fileCallback);
    }

    @Test
    public void fileUploadCancelledOrReplacedAnswersNull() {
        FileChooserChromeClient client =
                (FileChooserChromeClient) shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        ValueCallback<Uri[]> firstCallback = first::add;
        ValueCallback<Uri[]> secondCallback = second::add;

        client.onShowFileChooser(activity.webView, firstCallback, null);
        // A second chooser request answers the first callback with null, so only one callback is
        // pending at a time.
        client.onShowFileChooser(activity.webView, secondCallback, null);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // Skips the first chooser; cancelling the second one answers its callback with null and
        // clears fileCallback.
        shadowOf(activity).getNextStartedActivityForResult();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, second.size());
        assertNull(second.get(0));
        assertNull(activity.fileCallback);
    }

    /** The bytes behind the EXTRA_STREAM of the intent that a share chooser wraps. */
    private byte[] sharedBytes(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Opens the shared content URI through the resolver, as a receiving app would.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}

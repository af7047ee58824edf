package com.selnoza;

import webview.ToastTask;
import webview.ShareFileTask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// ─────────────────────────────────────────────────────────────────────────────
//
//  Puente JavaScript expuesto al WebView.
//
//  QUÉ IMPLEMENTA:
//    - @JavascriptInterface isOnline()        → chequeo de red
//    - @JavascriptInterface postOnline()      → POST HTTP al backend
//    - @JavascriptInterface loginOnline()     → POST /user/login/ajax
//    - @JavascriptInterface saveProjectFile() / loadProjectFile() /
//                           listProjectFiles() / deleteProjectFile()
//                                             → proyectos locales
//    - @JavascriptInterface saveToDownloads() → exporta archivo a Descargas
//    - @JavascriptInterface shareFile()       → abre el menú de compartir
//    - @JavascriptInterface showToast()       → muestra mensaje nativo Android
//
// ─────────────────────────────────────────────────────────────────────────────
public class WebAppInterface {

    /** Dirección base del backend; las pruebas la apuntan a un servidor local */
    public static String backendUrl = "https://backend.example";

    public final Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  MÉTODO AUXILIAR: leer un archivo completo como String UTF-8
    // ═════════════════════════════════════════════════════════════════════════
    public static String readFile(File file) throws IOException {
        // The whole file is held in memory and read in 16 KiB chunks, then decoded as UTF-8.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = fis.read(buf)) != -1) bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }


    // ═════════════════════════════════════════════════════════════════════════
    //  MÉTODO INTERNO: sanitizar nombre de archivo
    //
    //  Sustituye los caracteres no permitidos por "_" y usa "rxfi_plan.png"
    //  si el nombre queda vacío, "." o "..".
    // ═════════════════════════════════════════════════════════════════════════
    public static String sanitizeFileName(String name) {
        if (name == null || name.trim().isEmpty()) return "rxfi_plan.png";
        // Only letters, digits, '.', '_', '-' and space survive, so path separators cannot reach
        // the file name. For example, "plan/01:a.png" becomes "plan_01_a.png".
        String clean = name.trim().replaceAll("[^a-zA-Z0-9._\\- ]", "_");
        // "." and ".." would name a directory rather than a file, so they fall back to the default
        // name.
        return clean.isEmpty() || clean.equals(".") || clean.equals("..")
                ? "rxfi_plan.png" : clean;
    }


    // ═════════════════════════════════════════════════════════════════════════
    //  isOnline(): verifica si hay red disponible
    // ═════════════════════════════════════════════════════════════════════════
    @JavascriptInterface
    public boolean isOnline() {
        try {
            // Any exception, or a missing ConnectivityManager, reports offline rather than failing
            // the JS call.
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // A network that is still connecting also counts as online.
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            // Cualquier fallo se trata como sin conexión
        }
        return false;
    }


    // ═════════════════════════════════════════════════════════════════════════
    //  postOnline(endpoint, postData): petición POST al backend de RXFI
    //
    //  PARÁMETROS:
    //    endpoint  → ruta del endpoint relativa al backend (se le antepone "/"
    //                si no la tiene)
    //    postData  → cuerpo application/x-www-form-urlencoded
    //
    //  RETORNA: el cuerpo de la respuesta del servidor, o un JSON de error
    //  { "err": true, "results": { "msg": "..." } }
    // ═════════════════════════════════════════════════════════════════════════
    @JavascriptInterface
    public String postOnline(String endpoint, String postData) {
        HttpURLConnection conn = null;
        try {
            // ── Construir la URL absoluta desde la ruta relativa ────────────
            String path = (endpoint != null && endpoint.startsWith("/")) ? endpoint : "/" + endpoint;
            URL url = new URL(backendUrl + path);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The connect timeout is 10 s and the read timeout is 15 s. A timeout lands in the
            // catch as a network-error JSON.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.setRequestProperty("Accept", "application/json");

            // ── Enviar el cuerpo ─────────────────────────────────────────────
            byte[] bodyBytes = (postData != null ? postData : "")
                    .getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bodyBytes, 0, bodyBytes.length);
            }

            // ── Leer la respuesta ────────────────────────────────────────────
            int responseCode = conn.getResponseCode();
            // Status codes 200–399 read the normal stream and others read the error stream, so a
            // server error body is returned to JS as is.
            java.io.InputStream is = (responseCode >= 200 && responseCode < 400)
                    ? conn.getInputStream()
                    : conn.getErrorStream();

            if (is == null) {
                // getErrorStream() devolvió null: el servidor no envió cuerpo de error
                return "{\"err\":true,\"results\":{\"msg\":\"Error de respuesta del servidor (" + responseCode + ")\"}}";
            }

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String line;
            // Each line is trimmed and joined without separators, so line breaks and surrounding
            // spaces in the body are dropped.
            while ((line = reader.readLine()) != null) {
                response.append(line.trim());
            }
            reader.close();
            return response.toString();

        } catch (Exception e) {
            // Error de red (sin conexión, timeout, SSL, etc.)
            return "{\"err\":true,\"results\":{\"msg\":" + org.json.JSONObject.quote("Error de red: " + e.getMessage()) + "}}";
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * loginOnline(username, password)  →  respuesta de POST /user/login/ajax
     *
     * Envía las credenciales como email/password codificados en el formulario.
     */
    @JavascriptInterface
    public String loginOnline(String username, String password) {
        try {
            // URLEncoder.encode throws on a null username or password. The catch then returns the
            // same error JSON shape as postOnline.
            String postData = "email=" + java.net.URLEncoder.encode(username, "UTF-8")
                    + "&password=" + java.net.URLEncoder.encode(password, "UTF-8");
            return postOnline("/user/login/ajax", postData);
        } catch (Exception e) {
            return "{\"err\":true,\"results\":{\"msg\":" + org.json.JSONObject.quote("Error de red: " + e.getMessage()) + "}}";
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Proyectos locales dentro de getFilesDir()/rxfi_projects/
    //
    //  Estructura de archivos:
    //    rxfi_projects/case_{id}.json     ← un archivo por proyecto
    //
    //  Métodos expuestos a JS:
    //    saveProjectFile(id, jsonStr)     → guarda un proyecto
    //    loadProjectFile(id)              → carga un proyecto por id
    //    listProjectFiles()               → devuelve JSON array de todos los proyectos
    //    deleteProjectFile(id)            → borra un proyecto
    // ═════════════════════════════════════════════════════════════════════════

    /** Directorio de proyectos en el almacenamiento privado de la app */
    public final File getProjectsDir() {
        File dir = new File(context.getFilesDir(), "rxfi_projects");
        // Called before every project operation, so the directory is recreated if it was removed.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * saveProjectFile(projectId, jsonStr)  →  "OK:id" | "ERR:msg"
     * Guarda un proyecto como rxfi_projects/case_{projectId}.json
     */
    @JavascriptInterface
    public String saveProjectFile(String projectId, String jsonStr) {
        try {
            // Sanitizar el ID para no meter path traversal
            String safeId = projectId == null ? "" : projectId.replaceAll("[^a-zA-Z0-9_\\-]", "");
            // An id that is empty after cleaning gets a millisecond timestamp. It is returned
            // after "OK:" so the caller learns the id actually used.
            if (safeId.isEmpty()) safeId = String.valueOf(System.currentTimeMillis());

            File file = new File(getProjectsDir(), "case_" + safeId + ".json");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // A null jsonStr throws here and is reported as "ERR:" with the exception class
                // name.
                fos.write(jsonStr.getBytes(StandardCharsets.UTF_8));
                fos.flush();
            }
            return "OK:" + safeId;
        } catch (Throwable e) {
            return "ERR:" + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }

    /**
     * loadProjectFile(projectId)  →  JSON string del proyecto, o "" si no existe
     */
    @JavascriptInterface
    public String loadProjectFile(String projectId) {
        try {
            String safeId = projectId == null ? "" : projectId.replaceAll("[^a-zA-Z0-9_\\-]", "");
            if (safeId.isEmpty()) return "";

            File file = new File(getProjectsDir(), "case_" + safeId + ".json");
            // A missing file, an empty id and any read error all return "", so callers cannot tell
            // these cases apart.
            if (!file.exists()) return "";

            return readFile(file);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * listProjectFiles()  →  JSON array [{id, name, status, date_created, ...}, ...]
     * Escanea todos los *.json en rxfi_projects/ y devuelve sus metadatos.
     */
    @JavascriptInterface
    public String listProjectFiles() {
        org.json.JSONArray arr = new org.json.JSONArray();
        try {
            File dir = getProjectsDir();
            File[] files = dir.listFiles();
            if (files == null) return arr.toString();

            for (File f : files) {
                // Each .json file is parsed on its own, and an unreadable or malformed one is
                // skipped without dropping the rest.
                if (!f.isFile() || !f.getName().endsWith(".json")) continue;
                try {
                    String content = readFile(f);
                    org.json.JSONObject proj = new org.json.JSONObject(content);
                    // Sólo incluir metadatos, no el plan completo
                    org.json.JSONObject meta = new org.json.JSONObject();
                    // The id comes from the file content, not from the case_{id} file name.
                    meta.put("id",                 proj.optString("id", ""));
                    meta.put("name",               proj.optString("name", "Plan Quirúrgico"));
                    meta.put("status",             proj.optInt("status", 1));
                    // lastModified is in milliseconds and is turned into seconds. For example,
                    // 12345678 becomes "12345". It is used only when the JSON lacks the date
                    // fields.
                    String ts = String.valueOf(f.lastModified() / 1000L);
                    meta.put("date_created",       proj.optString("date_created", ts));
                    meta.put("date_last_modified", proj.optString("date_last_modified", ts));
                    // shared is always an empty array for local projects.
                    meta.put("shared",             new org.json.JSONArray());
                    arr.put(meta);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return arr.toString();
    }

    /**
     * deleteProjectFile(projectId)  →  "OK" | "ERR:msg"
     */
    @JavascriptInterface
    public String deleteProjectFile(String projectId) {
        try {
            String safeId = projectId == null ? "" : projectId.replaceAll("[^a-zA-Z0-9_\\-]", "");
            if (safeId.isEmpty()) return "ERR:empty_id";

            File file = new File(getProjectsDir(), "case_" + safeId + ".json");
            // A file that is already missing still returns "OK", so repeating a delete gives the
            // same result.
            if (file.exists()) file.delete();
            return "OK";
        } catch (Throwable e) {
            return "ERR:" + e.getMessage();
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  saveToDownloads():  Guarda archivo en Descargas/RXFI_Planes y abre
    //                      el menú de compartir con la copia en caché.
    // ═════════════════════════════════════════════════════════════════════════
    @JavascriptInterface
    public String saveToDownloads(String base64Data, String mimeType, String suggestedName) {
        try {
            String safeName = sanitizeFileName(suggestedName);
            if (mimeType == null || mimeType.isEmpty())
                mimeType = "application/octet-stream";

            // A data URL such as "data:image/png;base64,iVBOR..." keeps only the part after the
            // first comma. Plain base64 passes through unchanged, and null becomes empty.
            String base64Clean = (base64Data != null && base64Data.contains(","))
                    ? base64Data.substring(base64Data.indexOf(",") + 1)
                    : (base64Data != null ? base64Data : "");

            // Invalid base64 throws IllegalArgumentException, which the outer catch turns into an
            // error toast and "ERR:" result.
            byte[] fileBytes = Base64.decode(base64Clean, Base64.DEFAULT);

            // 1. Guardar el archivo físicamente en cache (para poder compartirlo luego)
            File cacheDir = new File(context.getCacheDir(), "shared_plans");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            // A file with the same sanitized name in shared_plans is overwritten.
            File cacheFile = new File(cacheDir, safeName);
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                fos.write(fileBytes);
                fos.flush();
            }

            // 2. Copiar a Descargas; los fallos aquí no interrumpen la exportación
            boolean savedToDownloads = false;
            try {
                // Before Android Q the file is written straight into the public Downloads folder.
                // From Q on it goes through MediaStore into Downloads/RXFI_Planes.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    File downloadsDir = android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_DOWNLOADS);
                    File appPlansDir = new File(downloadsDir, "RXFI_Planes");
                    if (!appPlansDir.exists()) appPlansDir.mkdirs();
                    File publicFile = new File(appPlansDir, safeName);
                    try (FileOutputStream fos = new FileOutputStream(publicFile)) {
                        fos.write(fileBytes);
                        fos.flush();
                        savedToDownloads = true;
                    }
                } else {
                    android.content.ContentValues cv = new android.content.ContentValues();
                    cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, safeName);
                    cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    cv.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                            android.os.Environment.DIRECTORY_DOWNLOADS + "/RXFI_Planes");
                    // IS_PENDING=1 keeps the Downloads entry hidden from other apps while bytes
                    // are written; it is cleared to 0 below only after the stream is closed.
                    cv.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1);

                    android.net.Uri uri = context.getContentResolver().insert(
                            android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                    if (uri != null) {
                        java.io.OutputStream os = context.getContentResolver().openOutputStream(uri);
                        if (os != null) {
                            try {
                                os.write(fileBytes);
                                os.flush();
                                savedToDownloads = true;
                            } catch (Throwable e) {
                                try {
                                    os.close();
                                } catch (Throwable suppressed) {
                                    e.addSuppressed(suppressed);
                                }
                                throw e;
                            }
                        }
                        // Cerrar y quitar la marca de pendiente; los fallos aquí se ignoran
                        try {
                            if (os != null) os.close();
                            cv.clear();
                            cv.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0);
                            context.getContentResolver().update(uri, cv, null, null);
                        } catch (Throwable ignored) { }
                    }
                }
            } catch (Throwable ignored) { }

            // The message tells the user whether the public Downloads copy exists or only the
            // shareable cache copy.
            postToast(savedToDownloads
                    ? "Exportado en Descargas/RXFI_Planes/" + safeName
                    : "Archivo listo para guardar o compartir: " + safeName, Toast.LENGTH_LONG);

            // Abrir diálogo de compartir/guardar
            new Handler(Looper.getMainLooper()).post(new ShareFileTask(this, cacheFile, mimeType, safeName));

            return "OK:" + safeName;

        } catch (Throwable e) {
            String errMsg = (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
            postToast("Error al exportar: " + errMsg, Toast.LENGTH_LONG);
            return "ERR:" + errMsg;
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  shareFile():  Abre el menú nativo de Android para compartir
    //                un archivo (PNG, otro formato).
    // ═════════════════════════════════════════════════════════════════════════
    @JavascriptInterface
    public String shareFile(String base64Data, String mimeType, String suggestedName) {
        try {
            String safeName = sanitizeFileName(suggestedName);
            String base64Clean = (base64Data != null && base64Data.contains(","))
                    ? base64Data.substring(base64Data.indexOf(",") + 1)
                    : (base64Data != null ? base64Data : "");

            byte[] fileBytes = Base64.decode(base64Clean, Base64.DEFAULT);
            File cacheDir = new File(context.getCacheDir(), "shared_plans");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            File shareFile = new File(cacheDir, safeName);
            try (FileOutputStream fos = new FileOutputStream(shareFile)) {
                fos.write(fileBytes);
                fos.flush();
            }

            new Handler(Looper.getMainLooper()).post(new ShareFileTask(this, shareFile, mimeType, safeName));
            return "OK:" + safeName;
        } catch (Throwable e) {
            String errMsg = (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
            postToast("Error al compartir: " + errMsg, Toast.LENGTH_LONG);
            return "ERR:" + errMsg;
        }
    }

    /** Publica un Toast en el hilo principal con la duración indicada */
    public final void postToast(String message, int duration) {
        // Toasts must be shown on the main thread, while callers here may be on the WebView bridge
        // thread.
        new Handler(Looper.getMainLooper()).post(new ToastTask(this, message, duration));
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  showToast(): muestra un mensaje nativo de Android (duración corta)
    // ═════════════════════════════════════════════════════════════════════════
    @JavascriptInterface
    public void showToast(String message) {
        postToast(message, Toast.LENGTH_SHORT);
    }
}

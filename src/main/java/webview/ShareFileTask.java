/*
 * Offers a saved file to other apps. It wraps the file in a FileProvider content URI, builds an
 * ACTION_SEND intent inside a chooser and starts it from the service's context. Any failure along
 * the way, including a file outside the provider's paths, ends in a long toast naming where the
 * file was saved.
 */
package webview;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selnoza.MainActivity;
import com.selnoza.WebAppInterface;

import java.io.File;

/**
 * Tarea que comparte o abre un archivo del directorio de planes.
 *
 */
public final class ShareFileTask
implements Runnable
{
    public final WebAppInterface service;
    public final File file;
    public final String mimeType;
    public final String fileName;

    public ShareFileTask(WebAppInterface service, File file, String mimeType, String fileName)
    {
        this.service = service;
        this.file = file;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    @Override
    public final void run()
    {
        Context context = service.context;
        try
        {
            Uri contentUri = FileProvider.getUriForFile(context,
                    MainActivity.FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType == null || mimeType.isEmpty() ? "*/*" : mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Plan Quirúrgico RXFI — ".concat(fileName));
            // The ClipData plus the read-grant flag on both intents let the receiving app open the
            // URI.
            ClipData clipData = ClipData.newRawUri("", contentUri);
            intent.setClipData(clipData);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "Compartir / Abrir ".concat(fileName));
            // NEW_TASK lets the chooser start from a context that may not be an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(chooser);
        }
        catch (Throwable error)
        {
            // Sharing failed; only report where the file was saved
            service.postToast("Guardado en Descargas/RXFI_Planes/".concat(fileName),
                    Toast.LENGTH_LONG);
        }
    }
}

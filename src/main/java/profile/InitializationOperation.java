/*
 * A Runnable that acts on its kind. Kind 0 streams the packaged profile asset into the per-package
 * primary.prof file, and any other kind does nothing. Failures are logged, never thrown, so the
 * caller's thread carries on.
 */
package profile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Operación de arranque diferida. Kind 0 instala el perfil base de la app: copia el asset
 * dexopt/baseline.prof al archivo de perfil que el runtime lee para este paquete.
 */
public final class InitializationOperation implements Runnable
{
    public static final String PROFILE_ASSET = "dexopt/baseline.prof";

    public final Context context;
    public final int kind;

    public InitializationOperation(Context context, int kind)
    {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run()
    {
        if (kind == 0) installBaselineProfile();
    }

    public final void installBaselineProfile()
    {
        File target = new File("/data/misc/profiles/cur/0/" + context.getPackageName(), "primary.prof");
        try (InputStream in = context.getAssets().open(PROFILE_ASSET);
             OutputStream out = new FileOutputStream(target))
        {
            // Copies in 8 KiB chunks until read returns -1: a 20,000-byte asset goes out as 8192,
            // 8192 and 3616 bytes. FileOutputStream truncates any older profile first.
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            Log.i("RXFI", "Baseline profile installed in " + target);
        }
        catch (IOException e)
        {
            // A missing asset or an unwritable profile file ends the run.
            Log.w("RXFI", "Baseline profile not installed", e);
        }
    }
}

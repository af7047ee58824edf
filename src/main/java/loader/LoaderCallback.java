/*
 * Abstract receiver whose subclasses handle failures through onFailed, plus a static factory that
 * looks for a system emoji font provider.
 */
package loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import androidx.emoji2.text.FontRequestMetadataLoader;

import config.FontConfig;

/**
 * Recibe el resultado de la carga de los metadatos de emoji.
 */
public abstract class LoaderCallback
{
    public abstract void onFailed(Throwable throwable);

    /**
     * La configuración del proveedor de fuentes de emoji de una app del sistema, o null si no hay.
     */
    public static FontConfig createConfig(Context context)
    {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        // Scans every content provider that answers the emoji font action and returns the first
        // whose owning app carries FLAG_SYSTEM. Providers from ordinary installed apps are
        // skipped, and with none left the result is null.
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0))
        {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            {
                return new FontConfig(new FontRequestMetadataLoader(provider));
            }
        }
        return null;
    }
}

// Plain stand-in for the emoji2 library's font-provider loader: the emoji font library is not here,
// so loading reports on the loading executor that the metadata can't be loaded.
package androidx.emoji2.text;

import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

public class FontRequestMetadataLoader extends MetadataRepoLoader {

    public final Object lock = new Object();
    public Executor executor;
    public final ProviderInfo provider;

    public FontRequestMetadataLoader(ProviderInfo provider) {
        this.provider = provider;
    }

    @Override
    public void load(final LoaderCallbackWrapper callback) {
        // The executor is read under the lock and used outside it; a null executor makes execute
        // throw here, whereas emoji2 creates a background executor when none was set.
        final Executor executor;
        synchronized (lock) {
            executor = this.executor;
        }
        // Never fetches a font: every load ends in onFailed on the executor, whereas emoji2
        // queries the provider and calls onLoaded when that works.
        executor.execute(() -> callback.onFailed(new UnsupportedOperationException(
                "Emoji metadata can't be loaded here from " + provider.authority)));
    }
}

// Plain stand-in for the emoji2 library's font-provider loader o_2: the emoji font library is not
// here, so loading reports on the loading executor that the metadata can't be loaded.
package androidx.emoji2.text;

import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

public class o_2 extends h_2 {

    public final Object i = new Object();
    public Executor k;
    public final ProviderInfo provider;

    public o_2(ProviderInfo provider) {
        this.provider = provider;
    }

    @Override
    public void z(final j_2 callback) {
        final Executor executor;
        synchronized (i) {
            executor = k;
        }
        executor.execute(() -> callback.onFailed(new UnsupportedOperationException(
                "Emoji metadata can't be loaded here from " + provider.authority)));
    }
}

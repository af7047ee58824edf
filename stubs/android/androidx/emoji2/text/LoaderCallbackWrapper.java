// Stand-in for the emoji2 library's loader callback: hands a failure on to the app's callback, then
// shuts the loading executor down.
package androidx.emoji2.text;

import loader.LoaderCallback;

import java.util.concurrent.ThreadPoolExecutor;

public class LoaderCallbackWrapper extends LoaderCallback {

    public final LoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public LoaderCallbackWrapper(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    /**
     * Only a failure shuts the executor down here; emoji2's initializer wraps onLoaded in the same
     * try/finally, so a successful load shuts it down too.
     */
    @Override
    public void onFailed(Throwable throwable) {
        try {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}

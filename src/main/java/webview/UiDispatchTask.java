package webview;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.selnoza.MainActivity;

import fonts.TypefaceReceiver;

import profile.AsyncHandlers;
import profile.InitializationOperation;

import support.TaskQueue;

import java.util.Random;

/**
 * Tarea que entrega un resultado o ejecuta un trabajo según su tipo.
 *
 */
public final class UiDispatchTask
implements Runnable
{
    public final int kind; // 0=deliver selected files, 1=schedule profile installation, 2=run then advance queue, other=deliver typeface
    public final Object target; // ValueCallback<Uri[]> | ProfileInstallerInitializer | TaskQueue | TypefaceReceiver
    public final Object value; // Uri[] | Context | Runnable | Typeface

    /**
     * slot becomes kind; target and value must match the types listed for that kind.
     */
    public UiDispatchTask(Object target, int slot, Object value)
    {
        this.kind = slot;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0: {
                int i = MainActivity.initMarker;
                ((ValueCallback) target).onReceiveValue((Uri[]) value);
                break;
            }

             case 1: {
                Handler mainHandler = null;
                if (Build.VERSION.SDK_INT >= 28) {
                    mainHandler = AsyncHandlers.create(Looper.getMainLooper());
                } else {
                    mainHandler =  new Handler(Looper.getMainLooper());
                }

                final InitializationOperation op =
                        new InitializationOperation((Context) value,  0);

                // Random delay between 5 and 6 seconds
                final long random = new Random().nextInt(Math.max(1, 1000));
                final long delayMs = 5000 + random;
                // Posted on the main looper, so the operation runs on the UI thread after the
                // delay.
                mainHandler.postDelayed(op, delayMs);
                break;
            }

            case 2: {
                final Runnable runnable = (Runnable)value;
                TaskQueue queue = (TaskQueue) target;
                // finally advances the queue even if the task throws; the exception still
                // propagates after scheduleNext.
                try { runnable.run(); }
                finally { queue.scheduleNext(); }
                break;
             }

            default:{
                ((TypefaceReceiver)target).onTypefaceRetrieved((Typeface) value);
                break;
            }

        }
    }
}

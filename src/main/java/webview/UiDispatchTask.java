package webview;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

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
     * target and value must match the types listed for the kind.
     */
    public UiDispatchTask(Object target, int kind, Object value)
    {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0: {
                ((ValueCallback) target).onReceiveValue((Uri[]) value);
                break;
            }

             case 1: {
                Handler mainHandler;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mainHandler = AsyncHandlers.create(Looper.getMainLooper());
                } else {
                    mainHandler = new Handler(Looper.getMainLooper());
                }

                // Random delay between 5 and 6 seconds
                final long delayMs = 5000 + new Random().nextInt(1000);
                // Posted on the main looper, so the operation runs on the UI thread after the
                // delay.
                mainHandler.postDelayed(new InitializationOperation((Context) value, 0), delayMs);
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

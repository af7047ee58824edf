/*
 * Runnable that either shows a toast through a WebAppInterface's context or hands a result code
 * and payload to a DiagnosticsDispatcher's diagnostics, depending on which constructor built it.
 */
package webview;

import android.widget.Toast;

import com.selnoza.WebAppInterface;

import profile.DiagnosticsDispatcher;

import java.io.Serializable;

/**
 * Tarea que muestra un Toast o reenvía un resultado de diagnóstico.
 *
 */
public final class ToastTask
implements Runnable
{

    public final int kind; // 0=showToast, 1=report result
    public final Object target; // WebAppInterface | DiagnosticsDispatcher
    public final Serializable message; // String | result data
    /**
     * Reused as the result code when kind is 1.
     */
    public final int duration; // Toast duration | result code

    public ToastTask(WebAppInterface service, String message, int duration)
    {
        this.kind = 0;
        this.target = service;
        this.message = message;
        this.duration = duration;
    }

    public ToastTask(DiagnosticsDispatcher dispatcher, int resultCode, Serializable message)
    {
        this.kind = 1;
        this.target = dispatcher;
        this.duration = resultCode;
        this.message = message;
    }

    @Override
    public final void run()
    {
        // Only the two constructors set kind, so the default branch is reached only by kind 1 and
        // its casts match.
        switch (kind)
        {
            case 0:
                Toast.makeText(((WebAppInterface) target).context, (String) message, duration).show();
                break;
            default:
                ((DiagnosticsDispatcher) target).diagnostics.onResultReceived(duration, message);
                break;
        }
    }

}

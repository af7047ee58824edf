package webview;

import android.content.Context;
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
    public final int duration; // Toast duration | result code

    /**
     * Each constructor fixes kind, so the Object fields always match the case that run takes.
     */
    public ToastTask(WebAppInterface context, String message, int duration)
    {
        this.kind = 0;
        this.target = context;
        this.message = message;
        this.duration = duration;
    }

    /**
     * Unlike the toast constructor, the result code comes before the data.
     */
    public ToastTask(DiagnosticsDispatcher context, int udp, Serializable message)
    {
        this.kind = 1;
        this.target = context;
        this.duration = udp;
        this.message = message;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                String string = (String) message;
                Context context = ((WebAppInterface) target).context;
                // Toast needs a thread with a Looper, so this task is meant to be posted to the UI
                // thread.
                Toast.makeText(context, string, duration).show();
                break;
            default:
                ((DiagnosticsDispatcher) target).diagnostics.onResultReceived(duration, message);
                break;
        }
    }

}

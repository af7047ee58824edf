/*
 * Thin static factory over Handler.createAsync, which exists only from API level 28.
 */
package profile;

import android.os.Handler;
import android.os.Looper;

/**
 * Handlers asíncronos: sus mensajes no esperan a las barreras de sincronización del looper.
 */
public abstract class AsyncHandlers
{
    public static Handler create(Looper looper)
    {
        return Handler.createAsync(looper);
    }
}

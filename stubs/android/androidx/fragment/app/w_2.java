// Stand-in for the library helper w_2 that reads theme attributes: only the member this app calls.
package androidx.fragment.app;

import android.content.Context;
import android.util.TypedValue;

public final class w_2 {

    /** The boolean that the context's theme gives the attribute, else the default. */
    public static boolean Q(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}

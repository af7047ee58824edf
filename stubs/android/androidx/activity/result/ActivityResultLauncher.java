// Stand-in for androidx.activity's ActivityResultLauncher: only the members this app calls.
package androidx.activity.result;

/**
 * Here launch(I) is abstract; in androidx it passes null options to an abstract launch(I,
 * ActivityOptionsCompat).
 */
public abstract class ActivityResultLauncher<I> {

    /** Starts the activity for the given input; its result comes back to the caller. */
    public abstract void launch(I input);
}

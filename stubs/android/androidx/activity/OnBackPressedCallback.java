// Stand-in for androidx.activity's OnBackPressedCallback: only the members this app calls.
package androidx.activity;

public abstract class OnBackPressedCallback {

    /**
     * The enabled flag is dropped; in androidx it sets the callback's initial state, and a
     * callback built disabled gets no back presses.
     */
    public OnBackPressedCallback(boolean enabled) {
        // Every callback here is enabled; the activity hands it each back press.
    }

    public abstract void handleOnBackPressed();
}

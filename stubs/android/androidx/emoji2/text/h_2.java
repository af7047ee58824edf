// Stand-in for the emoji2 library's metadata loader type h_2: only the member this app calls.
package androidx.emoji2.text;

public abstract class h_2 {

    /** Loads the emoji metadata, then reports to the callback. */
    public abstract void z(j_2 callback);
}

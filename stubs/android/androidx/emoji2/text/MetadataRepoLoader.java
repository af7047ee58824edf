// Stand-in for the emoji2 library's metadata loader type: only the member this app calls.
package androidx.emoji2.text;

/**
 * A top-level abstract class here; in emoji2 it is an interface nested in EmojiCompat, and load
 * takes a MetadataRepoLoaderCallback.
 */
public abstract class MetadataRepoLoader {

    /** Loads the emoji metadata, then reports to the callback. */
    public abstract void load(LoaderCallbackWrapper callback);
}

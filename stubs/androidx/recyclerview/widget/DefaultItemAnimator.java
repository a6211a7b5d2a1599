package androidx.recyclerview.widget;

/**
 * Stand-in for androidx.recyclerview's DefaultItemAnimator (not served here): the stand-in
 * RecyclerView shows its changes without animation.
 */
public class DefaultItemAnimator {
}

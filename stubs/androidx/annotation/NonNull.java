package androidx.annotation;

/**
 * Stand-in for androidx.annotation's NonNull (not served here): marks a value that is never null.
 */
public @interface NonNull {
}

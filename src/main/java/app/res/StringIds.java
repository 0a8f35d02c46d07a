package app.res;

/**
 * Abstract, so it cannot be instantiated directly; it only holds constants.
 */
public abstract class StringIds {
    // Generated resource id
    public static final int stringId = 2131887164;
}

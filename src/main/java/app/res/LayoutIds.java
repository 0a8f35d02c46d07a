package app.res;

/**
 * Abstract, so it cannot be instantiated directly; it only holds constants.
 */
public abstract class LayoutIds {
    // Generated resource id
    public static final int layoutId = 2130968866;
}

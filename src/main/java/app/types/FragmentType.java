package app.types;

// Which rows a filtered list screen shows (EqualPayFragment, AlertFilterAdapter).
public enum FragmentType {
    /**
     * NONE shows every row; ALERTS keeps only rows whose Alert is "1".
     */
    NONE,
    ALERTS
}

/*
 * Three filter values: NONE, BESTAETIGTE and UN_BESTAETIGTE.
 */
package app.filters;

public enum StatusFilter {
    NONE, BESTAETIGTE, UN_BESTAETIGTE
}

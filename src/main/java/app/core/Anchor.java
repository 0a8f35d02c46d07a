/*
 * Declares an empty interface with no methods and no supertypes.
 */
package app.core;

public interface Anchor {
}

/*
 * Declares a subtype of Element that adds no methods of its own.
 */
package app.api;

public interface Wrapper extends Element {
}

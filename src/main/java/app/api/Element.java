/*
 * Empty marker interface; implementers share only the type.
 */
package app.api;

public interface Element {
}

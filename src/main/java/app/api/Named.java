/*
 * Declares a type whose implementations return a text label and are also Tagged.
 */
package app.api;

public interface Named extends Tagged {
    String getLabel();
}

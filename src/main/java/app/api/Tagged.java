/*
 * Declares an empty interface that Named extends; it requires no methods.
 */
package app.api;

public interface Tagged {
}

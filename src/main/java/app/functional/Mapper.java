/*
 * Single-method interface that maps one object to another of any type.
 */
package app.functional;

public interface Mapper {


    Object transform(Object parameter);
}

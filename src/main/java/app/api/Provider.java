/*
 * Declares a type that returns its nested Link and maps one object to another through get.
 */
package app.api;

import app.common.Marker;

public interface Provider extends Wrapper, Marker {

    interface Link extends Element, Marker {
    }

    Link link();

    Object get(Object obj);
}

/*
 * Receives the DefaultResponseObj of a request, as PortalUtils.postForm callers use it.
 */
package app.api;

import selronor.randstad.com.selronor.classes.DefaultResponseObj;

public interface ResponseCallback {
    void onResponse(DefaultResponseObj response);
}

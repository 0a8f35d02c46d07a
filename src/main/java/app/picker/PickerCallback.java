/*
 * Receives a picked Attachment together with a caller-given tag string.
 */
package app.picker;

import selronor.randstad.com.selronor.view_components.Attachment;

public interface PickerCallback {
    void onPicked(String tag, Attachment item);
}

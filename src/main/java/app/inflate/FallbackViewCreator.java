/*
 * Declares a callback that builds a View from a parent, a tag name, a context and attributes.
 */
package app.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface FallbackViewCreator {

  View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}

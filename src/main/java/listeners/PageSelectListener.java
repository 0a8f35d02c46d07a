/*
 * Callback that animates one pager page view by its position.
 */
package listeners;

import android.view.View;

public interface PageSelectListener {
    void animatePage(View page, int position);
}

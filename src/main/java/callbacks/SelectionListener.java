package callbacks;

import java.util.ArrayList;

/** The screen that waits for a SelectionActivity choice (held in AppState.selectionListener). */
public interface SelectionListener {
    /** The chosen entries, one from each list, under the tag the selection was started with. */
    void onItemsSelected(String tag, ArrayList<Object> items);
}

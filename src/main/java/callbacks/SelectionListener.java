package callbacks;

/** Marks the screen that waits for a SelectionActivity choice (held in AppState.selectionListener). */
public interface SelectionListener {
}

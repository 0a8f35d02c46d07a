package app.listeners;

import android.os.Bundle;

// A list row was tapped; the bundle carries the row's "id" (CheckableRowAdapter → FreigabeFragment).
public interface RowSelectListener {
    void onArgumentsReceived(Bundle args);
}

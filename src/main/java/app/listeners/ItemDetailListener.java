package app.listeners;

import android.view.View;

import org.json.JSONObject;

// A list row's detail button was tapped (SwipeItemAdapter2 → TaskListFragment).
public interface ItemDetailListener {
    void onItemDetail(JSONObject row, int position, View view);
}

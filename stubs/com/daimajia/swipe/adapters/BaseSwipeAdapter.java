/*
 * Stand-in for BaseSwipeAdapter of daimajia's AndroidSwipeLayout (com.daimajia.swipe:library), which
 * no registry here serves. Own code with only what this app calls: every row comes fresh from
 * generateView (the adapters here build the whole row there), then fillValues; closeAllItems shuts
 * every SwipeLayout the adapter has handed out.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Set<SwipeLayout> shown = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = generateView(position, parent);
        View swipe = row.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) shown.add((SwipeLayout) swipe);
        fillValues(position, row);
        return row;
    }

    public void closeAllItems() {
        for (SwipeLayout swipe : shown) swipe.close();
    }
}

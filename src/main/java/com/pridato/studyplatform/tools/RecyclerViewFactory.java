/*
 * Builds a RecyclerView in code with its layout manager and layout params already set, so a caller
 * can add it to a parent directly.
 */
package com.pridato.studyplatform.tools;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class RecyclerViewFactory {
    /**
     * A vertical list, full width and as tall as its rows.
     */
    public static RecyclerView createNoRefreshVerticalXRecyclerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        // A LinearLayoutManager built with only a context lays its rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return recyclerView;
    }
}

/*
 * An adapter that reports zero items, so a RecyclerView using it creates and binds nothing; its
 * feed_ViewAdapter holder only passes the row view to the superclass.
 */
package com.galvevik.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class feedsDataAdapter extends RecyclerView.Adapter<feedsDataAdapter.feed_ViewAdapter> {


    @Override
    public feed_ViewAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(feed_ViewAdapter holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class feed_ViewAdapter extends RecyclerView.ViewHolder {

        public feed_ViewAdapter(View view) {
            super(view);
        }
    }
}

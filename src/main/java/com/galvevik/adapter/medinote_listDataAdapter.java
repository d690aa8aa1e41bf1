/*
 * Binds each MedicalNote in the list to one grid cell. getView reuses a recycled cell when the
 * list view passes one, and otherwise inflates medinote_list_item. It then writes the note's
 * caption, text and formatted update time into the cell. The ViewHolder stored as the cell's tag
 * carries the three TextViews, so recycled cells skip the view lookups.
 */
package com.galvevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.models.MedicalNote;
import com.galvevik.utils.dateutils;

import java.util.List;

/**
 * ArrayAdapter over medical notes for the notes grid: each cell shows the caption, the note text
 * and when it was last updated.
 */
public class medinote_listDataAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    private List<MedicalNote> notes;

    public medinote_listDataAdapter(Context context, int layoutResourceId, List<MedicalNote> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.notes = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        MedicalNote note = notes.get(position);

        if (row == null) {
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.medinote_list_item, parent, false);
            holder = new ViewHolder();
            holder.caption = (TextView) row.findViewById(R.id.tv_medinote_caption);
            holder.notes = (TextView) row.findViewById(R.id.tv_medinote_notes);
            holder.date = (TextView) row.findViewById(R.id.tv_medinote_date);
            // The holder is kept as the tag so that a later call receiving this row as convertView
            // takes the else branch instead of looking the views up again.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.caption.setText(note.getCaption());
        holder.notes.setText(note.getNotes());
        holder.date.setText(dateutils.getformatteddate(note.getDateupdated()));
        return row;
    }

    static class ViewHolder {
        TextView caption;
        TextView notes;
        TextView date;
    }
}

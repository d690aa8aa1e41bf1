/*
 * Shows a list of BankModel items in a spinner. The closed view and every drop-down row use the
 * same platform single-text layout, filled with the bank's name.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvevik.models.BankModel;

import java.util.List;

public class BankArrayAdapter extends ArrayAdapter<BankModel> {
    public BankArrayAdapter(@NonNull Context context, @NonNull List<BankModel> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView);
    }

    /**
     * Reuses convertView when one is passed and otherwise inflates the simple spinner item. Either
     * way it sets text1 to the item's name, so position must index an existing item with a name.
     */
    private View initView(int position, View convertView) {
        if(convertView == null){
            convertView = View.inflate(getContext(), android.R.layout.simple_spinner_item, null);
        }
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(getItem(position).getName());
        return convertView;
    }
}

/*
 * Shows a list of strings in a spinner, using one caller-given layout for both the closed view and
 * each drop-down row. getView and getDropDownView both go through bind, which reuses a recycled
 * row when there is one and writes the item's text into the view with the given id.
 */
package com.renmeria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private final int layout;
    private final int textViewId;

    public SpinnerAdapter(Context context, int layout, int textViewId, ArrayList<String> items) {
        super(context, layout, textViewId, items);
        this.layout = layout;
        this.textViewId = textViewId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so it must come from the same layout for
        // findViewById to find the text view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView text = view.findViewById(textViewId);
        text.setText(getItem(position));
        return view;
    }
}

/*
 * Binds each StateData to a row inflated from the layout given at construction, writing its state
 * name into the R.id.desc text view. The closed spinner and every drop-down row both go through
 * rowView, so they look the same. A recycled convertView is reused instead of being inflated
 * again.
 */
package com.allmodulelib.AdapterLib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.BeansLib.StateData;
import com.allmodulelib.R;

import java.util.ArrayList;

/**
 * Spinner adapter for the state list: each row is the given layout with the state name in R.id.desc.
 */
public class SPStateAdapter extends ArrayAdapter<StateData> {

    private final int layout;

    public SPStateAdapter(Context context, int layout, ArrayList<StateData> states) {
        super(context, layout, states);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    private View rowView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the AdapterView adds the returned row itself; parent
            // is passed only so the layout's parameters are resolved against it.
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TextView desc = view.findViewById(R.id.desc);
        // The item at position must not be null, since its name is read directly.
        desc.setText(getItem(position).getStateName());
        return view;
    }
}

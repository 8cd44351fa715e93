/*
 * Spinner adapter that draws each camera set-up by its label string rather than by its enum name.
 * It uses one layout for both the closed spinner and its drop-down.
 */
package org.britevel.android.fragments.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.britevel.android.enums.SelectCameraEnum;

import java.util.List;

/**
 * Spinner items for the camera types a device can switch between, shown by their labels.
 */
public class AdapterVideoItems extends ArrayAdapter<SelectCameraEnum> {

    public AdapterVideoItems(Context context, int resource, List<SelectCameraEnum> items) {
        super(context, resource, items);
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the row layout's root to be a TextView, as ArrayAdapter without a field
        // id already requires.
        return label((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView label(TextView view, int position) {
        view.setText(getItem(position).getLabelResId());
        return view;
    }
}

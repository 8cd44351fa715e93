package org.britevel.android.proxy.mission.item.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The cameras a survey can use, by name.
 */
public class CamerasAdapter<T> extends ArrayAdapter<T> {

    public CamerasAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}

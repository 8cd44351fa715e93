package org.britevel.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.britevel.android.R;

/**
 * The flight screen's main area, under the action bar, whose shadow follows the bar's bottom.
 */
public class FlightDataFragment extends Fragment {

    private View actionbarShadow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flight_data, container, false);
        actionbarShadow = view.findViewById(R.id.actionbar_shadow);
        return view;
    }

    public void updateActionbarShadow(int shadowHeight) {
        if (actionbarShadow == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionbarShadow.getLayoutParams();
        if (params.topMargin != shadowHeight) {
            params.topMargin = shadowHeight;
            actionbarShadow.requestLayout();
        }
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }
}

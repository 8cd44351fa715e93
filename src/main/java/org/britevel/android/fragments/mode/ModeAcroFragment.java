/*
 * Inflates the acro-mode layout without attaching it to the container, and holds no state or logic
 * of its own.
 */
package org.britevel.android.fragments.mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.britevel.android.R;

public class ModeAcroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode_acro, container, false);
    }
}

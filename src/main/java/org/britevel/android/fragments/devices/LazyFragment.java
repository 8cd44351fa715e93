/*
 * Defers filling a page's views until its first resume, then runs initView and initFragmentView
 * once for each created view.
 */
package org.britevel.android.fragments.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page whose views are filled when it is first shown (a pager resumes only the visible page).
 */
public abstract class LazyFragment extends Fragment {
    private boolean viewInitialized;

    protected abstract int getContentViewId();

    protected void initView(View view) {
    }

    protected void initFragmentView(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag makes later resumes skip the set-up; initView always runs before
        // initFragmentView.
        if (!viewInitialized) {
            viewInitialized = true;
            initView(requireView());
            initFragmentView(requireView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a view created again, for example when the pager recreates the page, is
        // filled on its next resume.
        viewInitialized = false;
    }
}

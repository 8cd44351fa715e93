/*
 * Builds up to two video panes in the widget list from the connection config and wires a button
 * for each. On first creation each pane's fragment is chosen from SelectConnectCfg and added to
 * its container; after recreation the existing child fragments are looked up instead. Whatever
 * fragment ends up in a pane decides its button: an FPV video gets a maximise button that opens
 * WidgetActivity, and any other BaseVideoFragment gets a toggle that opens and closes its
 * controls.
 */
package org.britevel.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.britevel.android.R;
import org.britevel.android.activities.WidgetActivity;
import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.fragments.video.BaseVideoFragment;
import org.britevel.android.fragments.video.CommonVideoFragment;
import org.britevel.android.fragments.video.FpvFragment;
import org.britevel.android.fragments.video.zingto.ZingtoVideoFragment;
import org.britevel.android.fragments.widget.TowerWidgets;
import org.britevel.android.model.SelectConnectCfg;

/**
 * The action drawer's list of flight widgets: the video of the cameras chosen with the device
 * (SelectConnectCfg).
 */
public class WidgetsListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widgets_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the fragment manager restores the video fragments itself.
        boolean restored = savedInstanceState != null;
        SelectConnectCfg cfg = SelectConnectCfg.getInstance();
        // When restored, an empty container gives null, and that pane gets no button.
        Fragment first = restored ? getChildFragmentManager().findFragmentById(R.id.widget_first_video_container)
                : cfg.isShowFirstCamera() ? newFirstVideo(cfg) : null;
        if (first != null && !restored) {
            getChildFragmentManager().beginTransaction().add(R.id.widget_first_video_container, first).commit();
        }
        // The FPV camera's video can be shown maximised, with its controls, in WidgetActivity.
        if (first instanceof FpvFragment) {
            View maximize = view.findViewById(R.id.widget_first_video_maximize);
            maximize.setVisibility(View.VISIBLE);
            maximize.setOnClickListener(v -> startActivity(new Intent(requireContext(), WidgetActivity.class)
                    .putExtra(WidgetActivity.EXTRA_WIDGET_ID, TowerWidgets.UART_VIDEO.getIdRes())));
        } else if (first instanceof BaseVideoFragment) {
            // Checked after FpvFragment, so an FPV pane gets only the maximise button.
            controlToggle(view.findViewById(R.id.widget_first_video_maximize), (BaseVideoFragment) first);
        }
        // The second pane, when the config asks for it, is always a common network video.
        Fragment second = restored ? getChildFragmentManager().findFragmentById(R.id.widget_second_video_container)
                : cfg.isShowSecondCamera() ? new CommonVideoFragment() : null;
        if (second != null && !restored) {
            getChildFragmentManager().beginTransaction().add(R.id.widget_second_video_container, second).commit();
        }
        if (second instanceof BaseVideoFragment) {
            // Uses the second pane's own control view, while the first pane reuses its maximise
            // view as the toggle.
            controlToggle(view.findViewById(R.id.widget_second_video_control), (BaseVideoFragment) second);
        }
    }

    /**
     * A network camera's controls open and close over its video.
     */
    private static void controlToggle(View toggle, BaseVideoFragment video) {
        toggle.setVisibility(View.VISIBLE);
        toggle.setOnClickListener(v -> {
            // The toggle's selected state mirrors whether the controls are open: the first tap
            // selects it and opens them, the next tap closes them.
            toggle.setSelected(!toggle.isSelected());
            if (toggle.isSelected()) video.openControl();
            else video.closeControl();
        });
    }

    /**
     * The camera on the remote controller's own link (the FPV camera) when the camera has one,
     * otherwise the camera's network stream.
     */
    private static Fragment newFirstVideo(SelectConnectCfg cfg) {
        // Only ONLY_PFV and NORMAL_CUSTOM have a serial camera, so the H12 and H16 default cameras
        // both get an FPV pane, while H20's NORMAL_MIPI falls through to a common video.
        if (cfg.cameraEnum.hasSerialCamera()) {
            FpvFragment fpv = new FpvFragment();
            Bundle args = new Bundle();
            // The FPV fragment receives the device under the key "deviceType".
            args.putSerializable("deviceType", cfg.deviceEnum);
            fpv.setArguments(args);
            return fpv;
        }
        if (cfg.cameraEnum == SelectCameraEnum.ONLY_ZINGTO) return new ZingtoVideoFragment();
        return new CommonVideoFragment();
    }
}

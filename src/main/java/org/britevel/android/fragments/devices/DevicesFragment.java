/*
 * Shows the picture and model label for the device chosen by the caller, then applies that choice
 * when the enter button is pressed. onCreate reads the arguments into fields before the view is
 * set up, and initView and toggleDroneConnection both rely on them. Pressing the button stores the
 * connection type, open-source flag, camera and device in the app preferences and saves a new
 * SelectConnectCfg. It then posts ChangeConnectEvent, optionally opens FlightActivity, and
 * finishes the host activity.
 */
package org.britevel.android.fragments.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.raltatix.services.android.lib.drone.connection.ConnectionType;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.enums.SupportCameraEnum;
import org.britevel.android.model.ChangeConnectEvent;
import org.britevel.android.model.SelectConnectCfg;
import org.britevel.android.view.LetterSpacingTextView;
import org.greenrobot.eventbus.EventBus;

public class DevicesFragment extends LazyFragment {
    /**
     * Comes from the "SelectDevice" argument; toggleDroneConnection switches on it, so it must be
     * non-null by the time the button is pressed.
     */
    private SelectDeviceEnum selectDeviceEnum;
    /**
     * Defaults to true when the argument is absent, so the flight screen opens unless the caller
     * opts out.
     */
    private boolean jumpNewPage;
    private SupportCameraEnum supportCameraEnum;
    private boolean openSource;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_devices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    /**
     * 解析传参
     */
    private void parseArguments() {
        // Without an arguments bundle the host activity is finished and every field keeps its Java
        // default (null or false).
        if (null == getArguments()) {
            if (null != getActivity()) {
                getActivity().finish();
            }
            return;
        }
        jumpNewPage = getArguments().getBoolean("jumpNewPage", true);
        selectDeviceEnum = (SelectDeviceEnum) getArguments().getSerializable("SelectDevice");
        supportCameraEnum = (SupportCameraEnum) getArguments().getSerializable("SupportCameraEnum");
        // Defaults to false when the argument is absent.
        openSource = getArguments().getBoolean("openSource");
    }

    @Override
    protected void initView(View view) {
        LetterSpacingTextView tvLogo = view.findViewById(R.id.tvLogo);
        tvLogo.setSpacing(25);
        tvLogo.setText(R.string.app_logo_name);
        LetterSpacingTextView tvName = view.findViewById(R.id.tvName);
        tvName.setSpacing(10);
        ImageView ivProduct = view.findViewById(R.id.iv_product);
        // The label and picture depend on both device and openSource; for example, T12_T10 with
        // openSource false shows "MX450/T10/T12". A device not matched here keeps whatever the
        // layout provides.
        if (selectDeviceEnum == SelectDeviceEnum.H12) {
            if (openSource) {
                ivProduct.setImageResource(R.mipmap.h12_mavlink);
                tvName.setText("APM/PX4/H12");
            } else {
                tvName.setText("MX450/H12");
                ivProduct.setImageResource(R.mipmap.h12_mx450);
            }
        } else if (selectDeviceEnum == SelectDeviceEnum.T12_T10) {
            if (openSource) {
                ivProduct.setImageResource(R.mipmap.t10_t12_mavlink);
                tvName.setText("APM/PX4/T10/T12");
            } else {
                tvName.setText("MX450/T10/T12");
                ivProduct.setImageResource(R.mipmap.t10_t12_mx450);
            }
        } else if (selectDeviceEnum == SelectDeviceEnum.H16) {
            SupportCameraEnum supportCameraEnum = this.supportCameraEnum;
            // For H16 the camera decides the picture and openSource is ignored; a switch on a null
            // enum throws NullPointerException, so H16 needs the SupportCameraEnum argument.
            // ZINGTO and TOPXGUN share one picture and differ only in label.
            switch (supportCameraEnum) {
                case ZINGTO:
                    ivProduct.setImageResource(R.mipmap.h16_680);
                    tvName.setText("MX680/H16/H16PRO/ZINGTO");
                    break;
                case NONE:
                    ivProduct.setImageResource(R.mipmap.h16_mavlink);
                    tvName.setText("APM/PX4/H16/H16PRO");
                    break;
                case TOPXGUN:
                    ivProduct.setImageResource(R.mipmap.h16_680);
                    tvName.setText("MX680/H16/H16PRO");
                    break;
                default:
                    break;
            }

        }
        Button btnContent = view.findViewById(R.id.btnContent);
        btnContent.setText(getString(R.string.enter));
        btnContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the value parsed from the arguments.
                toggleDroneConnection(jumpNewPage);
            }
        });
    }

    public void toggleDroneConnection(boolean jumpNewPage) {
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        BriteVelApp dpApp = (BriteVelApp) getActivity().getApplication();

        // Maps H12 to D2D, H16 to UDP and T12_T10 to SERIAL; any other value leaves the stored
        // connection type as it was.
        switch (selectDeviceEnum) {
            case H12:
                dpApp.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_D2D);
                break;
            case H16:
                dpApp.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
                break;
            case T12_T10:
                dpApp.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_SERIAL);
                break;
        }

        dpApp.getBriteVelPrefs().setOpenSourceDrone(openSource);
        dpApp.getBriteVelPrefs().setSupportCamera(supportCameraEnum);
        dpApp.getBriteVelPrefs().setSelectDevice(selectDeviceEnum);
        // The flight screen's video (SelectConnectCfg) follows the page: the Zingto camera, or the
        // device's FPV camera with its network video.
        SelectCameraEnum camera = supportCameraEnum == SupportCameraEnum.ZINGTO
                ? SelectCameraEnum.ONLY_ZINGTO : selectDeviceEnum.getDefaultCameraEnum();
        // The current instance's customVideoPath is carried into the new config so a user-set path
        // survives the switch.
        SelectConnectCfg cfg = SelectConnectCfg.getInstance();
        cfg.setSelectConnectCfgAndSave(new SelectConnectCfg(selectDeviceEnum, openSource, camera,
                true, true, cfg.customVideoPath), false);
        // Posted only after the preferences and config are saved, so listeners read the new
        // choice.
        EventBus.getDefault().post(new ChangeConnectEvent());
        if (jumpNewPage) {
            Intent intent = new Intent(getActivity(), FlightActivity.class);
            startActivity(intent);
        }
        // The host activity is finished in both cases; with jumpNewPage false this simply closes
        // the selection screen.
        getActivity().finish();
    }

}

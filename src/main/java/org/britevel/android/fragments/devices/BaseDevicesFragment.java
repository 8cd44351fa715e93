/*
 * Device confirmation page that takes a proposed connection config from its arguments and compares
 * it with the shared saved config. It then shows a product image and name label chosen by device
 * type, open-source flag and camera. When the two configs match under equalsIgnoreNetwork, the new
 * config inherits the saved camera and video states, and the label turns blue with the camera
 * label appended. Tapping the name opens a video config dialog that can rewrite the label. Tapping
 * enter saves the config and posts ChangeConnectCfgEvent if anything differs, may start
 * FlightActivity, and finishes the host activity. parseArguments runs in onCreate, so both fields
 * are set before initFragmentView reads them.
 */
package org.britevel.android.fragments.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.VideoConfigSetDialog;
import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.model.ChangeConnectCfgEvent;
import org.britevel.android.model.SelectConnectCfg;
import org.britevel.android.view.LetterSpacingTextView;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseDevicesFragment extends LazyFragment {

    /**
     * Whether enter also opens FlightActivity. When the argument key is absent, parseArguments
     * sets this to true, not false.
     */
    private boolean jumpNewPage = false;
    protected SelectConnectCfg mNewConnectCfg;
    /**
     * Shared saved config. toggleDroneConnection writes the new selection into this same instance.
     */
    private SelectConnectCfg mLastSelectConnectCfg = SelectConnectCfg.getInstance();
    /**
     * Set once in parseArguments. It drives the blue label colour and the camera-label suffix.
     */
    private boolean isSameCfg = false;
    /**
     * Set only on the H16 and H20 non-ZINGTO paths. It stays empty for every other device, so the
     * dialog callback leaves those labels alone.
     */
    private String mTitleStr = "";

    abstract protected String getDevicesTitle();

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_devices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    private void parseArguments() {
        // Without arguments the host activity is finished and the method returns with the fields
        // still at their defaults.
        if (getArguments() == null) {
            //This fragment cannot function without arguments. Close its parent activity.
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        jumpNewPage = getArguments().getBoolean("jumpNewPage", true);
        mNewConnectCfg = (SelectConnectCfg) getArguments().getSerializable("SelectConnectCfg");

        // On a match, the camera and video state choices made earlier survive reopening this page.
        isSameCfg = mLastSelectConnectCfg.equalsIgnoreNetwork(mNewConnectCfg);
        if (isSameCfg) {
            mNewConnectCfg.cameraEnum = mLastSelectConnectCfg.cameraEnum;
            mNewConnectCfg.serialVideoState = mLastSelectConnectCfg.serialVideoState;
            mNewConnectCfg.networkVideoState = mLastSelectConnectCfg.networkVideoState;
        }
        // The custom video path is always taken from the saved config, whether or not the configs
        // match.
        mNewConnectCfg.customVideoPath = mLastSelectConnectCfg.customVideoPath;
    }

    @Override
    protected void initFragmentView(View view) {
        LetterSpacingTextView tvLogo = view.findViewById(R.id.tvLogo);
        tvLogo.setSpacing(25);
        tvLogo.setText(getDevicesTitle());

        final LetterSpacingTextView tvName = view.findViewById(R.id.tvName);
        tvName.setSpacing(10);
        if (isSameCfg) {
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_238EFA));
        }

        ImageView mImg_product = view.findViewById(R.id.iv_product);
        // Picks the image and label per device. For example, H12 with openSource set gives
        // "APM/PX4/H12", and without it gives "MX450/H12". Other device types keep the layout
        // defaults.
        if (mNewConnectCfg.deviceEnum == SelectDeviceEnum.H12) {
            if (mNewConnectCfg.openSource) {
                mImg_product.setImageResource(R.mipmap.h12_mavlink);
                tvName.setText("APM/PX4/H12");
            } else {
                tvName.setText("MX450/H12");
                mImg_product.setImageResource(R.mipmap.h12_mx450);
            }
        } else if (mNewConnectCfg.deviceEnum == SelectDeviceEnum.T12_T10) {
            if (mNewConnectCfg.openSource) {
                mImg_product.setImageResource(R.mipmap.t10_t12_mavlink);
                tvName.setText("APM/PX4/T10/T12");
            } else {
                tvName.setText("MX450/T10/T12");
                mImg_product.setImageResource(R.mipmap.t10_t12_mx450);
            }
        } else if (mNewConnectCfg.deviceEnum == SelectDeviceEnum.H16) {
            if (mNewConnectCfg.cameraEnum == SelectCameraEnum.ONLY_ZINGTO) {
                mImg_product.setImageResource(R.mipmap.h16_680);
                tvName.setText("MX680/H16/H16PRO/ZINGTO");
            } else {
                // ONLY_PFV is changed in place to NORMAL_CUSTOM. That changed value is what enter
                // later saves.
                if (mNewConnectCfg.cameraEnum == SelectCameraEnum.ONLY_PFV) {
                    mNewConnectCfg.cameraEnum = SelectCameraEnum.NORMAL_CUSTOM;
                }
                // For example, with a matching config this makes "MX680/H16/H16PRO" followed by
                // "/" and the camera label text.
                String sameStr = "";
                if (isSameCfg) {
                    sameStr = "/" + getString(mNewConnectCfg.cameraEnum.getLabelResId());
                }
                if (mNewConnectCfg.openSource) {
                    mImg_product.setImageResource(R.mipmap.h16_mavlink);
                    mTitleStr = "APM/PX4/H16/H16PRO";
                } else {
                    mImg_product.setImageResource(R.mipmap.h16_680);
                    mTitleStr = "MX680/H16/H16PRO";
                }
                tvName.setText(mTitleStr+sameStr);
            }
        } else if (mNewConnectCfg.deviceEnum == SelectDeviceEnum.H20) {
            if (mNewConnectCfg.cameraEnum == SelectCameraEnum.ONLY_ZINGTO) {
                mImg_product.setImageResource(R.mipmap.h16_680);
                tvName.setText("MX680/H20/H30/ZINGTO");
            } else {
                // Same ONLY_PFV rewrite as on the H16 path.
                if (mNewConnectCfg.cameraEnum == SelectCameraEnum.ONLY_PFV) {
                    mNewConnectCfg.cameraEnum = SelectCameraEnum.NORMAL_CUSTOM;
                }
                String sameStr = "";
                if (isSameCfg) {
                    sameStr = "/" + getString(mNewConnectCfg.cameraEnum.getLabelResId());
                }
                if (mNewConnectCfg.openSource) {
                    mImg_product.setImageResource(R.mipmap.h16_mavlink);
                    mTitleStr = "APM/PX4/H20/H30";
                } else {
                    mImg_product.setImageResource(R.mipmap.h16_680);
                    mTitleStr = "MX680/H20/H30";
                }
                tvName.setText(mTitleStr+sameStr);
            }
        }

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirmation the label is rebuilt from mTitleStr and the camera label read
                // from mNewConnectCfg, not from the dialog's data. The suffix is added even when
                // isSameCfg is false.
                VideoConfigSetDialog.newInstanceAndShowForChangeConnect(getActivity(), mNewConnectCfg, new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogYes(String dialogTag, Object data, int wParam) {
                        // Forwards to the four-argument overload with a null fragment so both
                        // callbacks run the same logic.
                        onDialogYes(null, dialogTag, data, wParam);
                    }

                    @Override
                    public void onDialogYes(BaseDialogFragment dialogFragment, String dialogTag, Object data, int wParam) {
                        if (!(data instanceof SelectConnectCfg)) return;
                        // mTitleStr is empty for H12, T12_T10 and the ZINGTO paths, so those
                        // labels are not rewritten.
                        if (!TextUtils.isEmpty(mTitleStr) && tvName != null) {
                            tvName.setText(mTitleStr+"/"+getString(mNewConnectCfg.cameraEnum.getLabelResId()));
                        }
                    }
                });
            }
        });
        Button btnEnter = view.findViewById(R.id.btnContent);
        btnEnter.setText(getString(R.string.enter));
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDroneConnection();
            }
        });
    }

    /**
     * Saves only when equalsAll reports a difference, so an unchanged selection posts no
     * ChangeConnectCfgEvent.
     */
    protected void toggleDroneConnection() {
        if (!mLastSelectConnectCfg.equalsAll(mNewConnectCfg)) {
            mLastSelectConnectCfg.setSelectConnectCfgAndSave(mNewConnectCfg, true);
            EventBus.getDefault().post(new ChangeConnectCfgEvent(true));
        }
        if (jumpNewPage) {
            Intent mIntent = new Intent(getActivity(), FlightActivity.class);
            startActivity(mIntent);
        }
        // The host activity is finished in every case; with jumpNewPage set, FlightActivity is
        // started just before.
        getActivity().finish();
    }
}

/*
 * Edits the output function of four servo outputs. Each editor view is bound to the drone
 * parameter named by its view tag. The editors stay hidden until a refresh finds that parameter.
 * On refresh, the parameter's numeric value is mapped to a ServoOutputFunction by code. When the
 * user picks from an editor's list, the list position is mapped to a function by position, and
 * that function's code is written back to the same parameter.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;
import org.britevel.android.enums.ServoOutputFunction;

/**
 * 伺服设置
 */
public class VSServoSetFragment extends VSBaseFragment implements WDEditParaView.OnEPClick {
    /**
     * Editor views whose tags hold the parameter names looked up on refresh.
     */
    private static final int[] List_Item_Id = {R.id.servo9, R.id.servo10, R.id.servo11, R.id.servo12};

    private WDEditParaView[] mWDEditParaViewList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_servo_set_battery_set, viewGroup, false);
        mWDEditParaViewList = new WDEditParaView[List_Item_Id.length];
        for (int i = 0; i < mWDEditParaViewList.length; i++) {
            mWDEditParaViewList[i] = view.findViewById(List_Item_Id[i]);
            mWDEditParaViewList[i].setEPClickListener(this);
            // Hidden until onVSRefreshView binds a parameter, so unloaded editors never show.
            mWDEditParaViewList[i].setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void onVSRefreshView(String eventName) {
        Parameters parameters = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        if (mWDEditParaViewList == null || mWDEditParaViewList.length < 1 || parameters == null) {
            return;
        }
        List<Parameter> mParameterList = parameters.getParameters();
        if (mParameterList == null || mParameterList.isEmpty()) {
            return;
        }
        for (WDEditParaView mEditParaView : mWDEditParaViewList) {
            if (mEditParaView == null) continue;
            // A parameter that is missing for a tag hides that editor.
            Parameter parameter11 = parameters.getParameter(mEditParaView.getTag() != null ? mEditParaView.getTag().toString() : "");
            if (parameter11 == null) {
                mEditParaView.setVisibility(View.GONE);
                continue;
            }
            // The value is compared for exact equality with each code. A value matching no code is
            // shown as DISABLED.
            ServoOutputFunction mIteraDetectionType = ServoOutputFunction.DISABLED;
            for (ServoOutputFunction item : ServoOutputFunction.values()) {
                if (parameter11.getValue() == item.getCode()) {
                    mIteraDetectionType = item;
                    break;
                }
            }
            if (mIteraDetectionType == null) {
                mEditParaView.setVisibility(View.GONE);
                continue;
            }
            // The parameter is stored in the view so that a later click can write to it.
            mEditParaView.setParameter(parameter11);
            mEditParaView.setValue(mIteraDetectionType.getValueName());
            mEditParaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    public void onEPLeftClick(int mId, WDEditParaView mWDEditParaView, String mEPName, float mPlatInShow, int posInList) {
        if (isDisconnectedDrone()) return;

        if (mWDEditParaView == null) return;
        // Editors never bound by a refresh prompt for a parameter refresh instead of writing.
        if (mWDEditParaView.getParameter() == null) {
            showRefreshParams();
            return;
        }
        // The list position is matched against each function's position. No match falls back to
        // DISABLED.
        ServoOutputFunction mIteraDetectionType = ServoOutputFunction.DISABLED;
        for (ServoOutputFunction item : ServoOutputFunction.values()) {
            if (posInList == item.getPosition()) {
                mIteraDetectionType = item;
                break;
            }
        }
        if (mIteraDetectionType == null) {
            return;
        }
        Parameter mServoParameter = mWDEditParaView.getParameter();
        // The display is updated before sending, and only this one parameter is written.
        mWDEditParaView.setValue(mIteraDetectionType.getValueName());

        mServoParameter.setValue(mIteraDetectionType.getCode());

        final List<Parameter> parametersList = new ArrayList<>();
        parametersList.add(mServoParameter);
        writeModifiedParametersToDrone(parametersList);
    }
}

/*
 * Hosts the vehicle settings screen: a left menu list and a content area into which the page for
 * the picked entry is swapped. The menu entries come from one of two string arrays, chosen by the
 * factory flag passed to newInstance. onItemClick maps a menu position to a settings page and
 * shifts positions for the shorter non-factory list. The fragment installs its own toolbar as the
 * activity's action bar only when the activity has none, and removes it again when its view is
 * destroyed.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.fragments.ParamsFragment;
import org.britevel.android.fragments.calibration.compass.FragmentSetupCompass;
import org.britevel.android.fragments.calibration.imu.FragmentSetupIMU;

public class VehicleSetFragment extends Fragment implements OnItemClickListener{


    /**
     * Argument key for the factory flag; onCreateView reads it through getArguments, so instances
     * are expected to come from newInstance.
     */
    protected static final String FACTORY_KEY = "factory_key";

    /**
     * Copied from the arguments in onCreateView; it decides which menu array is used and whether
     * onItemClick shifts positions.
     */
    protected boolean isFactory = false;
    public boolean isFactory() {return isFactory;}
    
    private VehicleSetMenuAdapter leftAdapter;
    /**
     * True only when this fragment set the action bar, so onDestroyView clears only the bar it
     * installed.
     */
    private boolean ownsActionBar;
    public static VehicleSetFragment newInstance(boolean factory){
        VehicleSetFragment vehicleSetFragment = new VehicleSetFragment();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean(FACTORY_KEY, factory);
        vehicleSetFragment.setArguments(bundle);
        return vehicleSetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set,
                container, false);
        // The pages' options menus show on this bar; a screen with an action bar of its own keeps it.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = rootView.findViewById(R.id.vehicle_set_toolbar);
        ownsActionBar = activity.getSupportActionBar() == null;
        if (ownsActionBar) activity.setSupportActionBar(toolbar);
        else toolbar.setVisibility(View.GONE);
        RecyclerView rv_left = (RecyclerView)rootView.findViewById(R.id.vehicle_set_left_menu);
        // The adapter field outlives a destroyed view, so on re-creation the existing adapter is
        // reused instead of being rebuilt.
        if(leftAdapter== null){
            leftAdapter = new VehicleSetMenuAdapter(null);
        }else{
            leftAdapter.notifyDataSetChanged();
        }
        rv_left.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_left.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rv_left.setAdapter(leftAdapter);
        List<String> leftMenuList;
        isFactory = getArguments().getBoolean(FACTORY_KEY);
        String[] arrayFactory = isFactory?getResources().getStringArray(R.array.vehicle_set_list_factory):getResources().getStringArray(R.array.vehicle_set_list);
        leftMenuList = new ArrayList<>(Arrays.asList(arrayFactory));
        leftAdapter.setOnItemClickListener(this);
        leftAdapter.setNewInstance(leftMenuList);
        // Opens the first entry straight away, so the frame class page, which is position 0 in
        // both lists, shows as soon as the screen appears.
        onItemClick(leftAdapter, null, 0);

        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ownsActionBar) ((AppCompatActivity) requireActivity()).setSupportActionBar(null);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if(leftAdapter!= null){
            // The adapter applies the highlight by position when it binds rows, so a full rebind
            // is needed to redraw both the old and the new row.
            leftAdapter.setCurrentPosition(position);
            leftAdapter.notifyDataSetChanged();
        }
        Fragment fragment;
        //非出厂模式的菜单没有第 1 项，位置需后移一位
        if (!isFactory && position > 0){
            position++;
        }

        switch (position){
            case 0:
                fragment = new VSFrameClassFragment();
                break;
            case 1:
                fragment = new FragmentSetupIMU();
                break;
            case 2:
                fragment = new VSSensorCalibrationLevelFragment();
                break;
            case 3:
                fragment = new FragmentSetupCompass();
                break;
            case 4:
                fragment = new VSESCCalibrationFragment();
                break;
            case 5:
                fragment = new VSMotorTestFragment();
                break;
            case 6:
                fragment = new VSBatterySetFragment();
                break;
            case 7:
                fragment = new VSTuningComponentFragment();
                break;
            
            case 8:
                fragment = new VSLaserSetFragment();
                break;
            case 9:
                fragment = new VSFenceSetFragment();
                break;
            case 10:
                fragment = new VSLogDownloadFragment();
                break;
            case 11:
                fragment = new VSUpdateSoftFragment();
                break;
            case 12:
                fragment = new VSServoSetFragment();
                break;
            case 13:
                fragment = new ParamsFragment();
                break;
            // Any position above 13 falls back to the frame class page.
            default:
                fragment = new VSFrameClassFragment();
                break;

        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        // commitAllowingStateLoss lets the swap proceed even after the host's state has been
        // saved, where commit would throw; such a swap can be lost if that state is later
        // restored.
        childFragmentManager.beginTransaction()
                .replace(R.id.vehicle_set_left_content, fragment)
                .commitAllowingStateLoss();

    }
}

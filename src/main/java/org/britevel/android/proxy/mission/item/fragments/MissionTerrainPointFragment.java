/*
 * Detail editing panel for one or more selected terrain points. On API connection it fills a
 * follow-terrain checkbox and a tolerance altitude field from the first selected point, then wires
 * both controls. Each edit writes the new value to every selected point, stores the first point
 * through the app preferences and sends one mission update notification.
 */
package org.britevel.android.proxy.mission.item.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;

import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditAltitudeView;

/**
 * Provides the Terrain Point editing detail panel.
 */
public class MissionTerrainPointFragment extends MissionDetailFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Tolerance field bound in onApiConnected; its listener pushes each edited value to all
     * selected points.
     */
    private WDEditAltitudeView mToleranceEt;

    @Override
    public void onApiConnected(){
        super.onApiConnected();

        // Nothing is bound while the adapter is missing, so neither control gets a listener.
        if(commandAdapter == null)
            return;

        final View view = getView();
        getContext();

        // The first selected point seeds both controls, so the selection must not be empty or
        // get(0) throws.
        final TerrainPoint terrainPoint = getMissionItems().get(0);

        typeSpinner.setSelection(commandAdapter.getPosition(MissionItemType.TERRAIN_POINT));

        final CheckBox followTerrain = (CheckBox) view.findViewById(R.id.check_follow_terrain);
        followTerrain.setChecked(terrainPoint.getFollowTerrain());

        mToleranceEt = (WDEditAltitudeView) view.findViewById(R.id.terrain_adjust_tolerance_ea);
        mToleranceEt.setValueInMeters(terrainPoint.getTerrainAdjustTolerance());

        mToleranceEt.setEAChangedListener(new WDEditAltitudeView.OnEAListener() {
            @Override
            public void onOnEAChanged(int i, WDEditAltitudeView altitudeView, double v) {
                for (TerrainPoint tp : getMissionItems()) {
                    tp.setTerrainAdjustTolerance(v);
                }

                getAppPrefs().saveTerrainPoint(getMissionItems().get(0));
                //完成最后一个航点的修改后才会给地图赋值一次，是为了实现只刷新一次的效果
                getMissionProxy().notifyMissionUpdate();
            }
        });


        // The listener is attached only after setChecked above, so loading the stored value does
        // not fire onCheckedChanged and rewrite every point.
        followTerrain.setOnCheckedChangeListener(this);
    }

    @Override
    protected List<TerrainPoint> getMissionItems(){
        // Unchecked cast: the base list is assumed to hold only TerrainPoint items.
        return (List<TerrainPoint>) super.getMissionItems();
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked){
        // The follow-terrain toggle is applied to all selected terrain points at once; the first is
        // saved to preferences, as for the tolerance.
        for(TerrainPoint tp : getMissionItems()){
            tp.setFollowTerrain(isChecked);
        }
        getAppPrefs().saveTerrainPoint(getMissionItems().get(0));
        getMissionProxy().notifyMissionUpdate();
    }

    @Override
    protected int getResource() {
        return R.layout.fragment_editor_detail_terrain_point;
    }
}

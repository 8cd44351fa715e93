/*
 * Base of the per-type editor cards. When the API connects, it binds the type spinner and the
 * home-distance line to the first selected item of the shared MissionProxy. Choosing a type swaps
 * each selected item of another type for a new one through MissionProxy.replace, which notifies
 * listeners. Subclasses use initEditAltitudeView and the distance helpers, which read the
 * selection at the moment they run, so an edit applies to whatever is selected then.
 */
package org.britevel.android.proxy.mission.item.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.command.Takeoff;
import com.raltatix.services.android.lib.drone.mission.item.spatial.BaseSpatialItem;
import com.raltatix.services.android.lib.drone.property.Home;
import com.raltatix.services.android.lib.util.MathUtils;

import org.britevel.android.R;
import org.britevel.android.fragments.helpers.ApiListenerFragment;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.proxy.mission.item.MissionItemProxy;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.WDEditAltitudeView;
import org.britevel.android.view.spinners.SpinnerSelfSelect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The editor card of the selected mission items: a type spinner, the altitude and the distance
 * from home, plus what each item type's card adds. Choosing another type in the spinner replaces
 * the selected items with new items of that type.
 */
public abstract class MissionDetailFragment extends ApiListenerFragment implements
        SpinnerSelfSelect.OnSpinnerItemSelectedListener {

    /**
     * Null while the selection is empty; rebuilt on each API connect.
     */
    protected ArrayAdapter<MissionItemType> commandAdapter;
    protected SpinnerSelfSelect typeSpinner;
    /**
     * The first selected item; it sets the spinner's starting type and the point used for the home
     * distance.
     */
    protected MissionItem firstMissionItem;
    private WDEditAltitudeView altitudeView;

    /** The card for items of the given type. */
    public static MissionDetailFragment newInstance(MissionItemType type) {
        // Both delivery types share one card that is told its type; any type not listed gets the
        // simple card.
        switch (type) {
            case LAND:
                return new MissionLandFragment();
            case RETURN_TO_LAUNCH:
                return new MissionRTLFragment();
            case RESET_ROI:
                return new MissionResetROIFragment();
            case EPM_GRIPPER:
                return new MissionEpmGrabberFragment();
            case TERRAIN_POINT:
                return new MissionTerrainPointFragment();
            case FLY_TRACK:
                return new MissionFlyTrackFragment();
            case TEMP_LAND_DELIVERY:
            case RETURN_DELIVERY:
                return new MissionDeliveryFragment(type);
            default:
                return new MissionSimpleFragment();
        }
    }

    /** The card's layout; subclasses override this or getContentViewId. */
    protected int getResource() {
        // getContentViewId returns 0 by default, so a subclass overrides one of the two to have a
        // layout.
        return getContentViewId();
    }

    protected int getContentViewId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getResource(), container, false);
    }

    @Override
    public void onApiConnected() {
        final View view = getView();
        // Returns early before the view exists, since the lookups below need it.
        if (view == null) return;
        final List<MissionItemProxy> selection = getMissionProxy().getSelection();
        // With nothing selected, the card clears its state and leaves the spinner unbound.
        if (selection.isEmpty()) {
            commandAdapter = null;
            firstMissionItem = null;
            return;
        }
        firstMissionItem = selection.get(0).getMissionItem();
        typeSpinner = view.findViewById(R.id.spinnerWaypointType);
        commandAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                MissionItemType.values());
        commandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(commandAdapter);
        // The spinner starts at the first selected item's type, even when other selected items
        // have other types.
        typeSpinner.setSelection(commandAdapter.getPosition(firstMissionItem.getType()));
        // The listener is attached only after the starting position is set.
        typeSpinner.setOnSpinnerItemSelectedListener(this);
        updateHomeDistance();
    }

    @Override
    public void onApiDisconnected() {
    }

    /** Replaces the selected items by new items of the chosen type. */
    @Override
    public void onSpinnerItemSelected(Spinner spinner, int position) {
        final MissionItemType type = commandAdapter.getItem(position);
        final MissionProxy missionProxy = getMissionProxy();
        // Loops over a copy because replace rewrites selection entries. Items already of the
        // chosen type stay, and each replacement sends one update.
        for (MissionItemProxy proxy : new ArrayList<>(missionProxy.getSelection())) {
            if (proxy.getMissionItem().getType() != type) {
                missionProxy.replace(proxy, type.newInstance());
            }
        }
    }

    /** The selected items. */
    protected List<? extends MissionItem> getMissionItems() {
        final List<MissionItem> items = new ArrayList<>();
        // Builds a new list on each call, so changing it leaves the selection as it is.
        for (MissionItemProxy proxy : getMissionProxy().getSelection()) {
            items.add(proxy.getMissionItem());
        }
        return items;
    }

    protected MissionProxy getMissionProxy() {
        return MissionProxy.getInstance();
    }

    protected BriteVelPrefs getAppPrefs() {
        return BriteVelPrefs.getInstance(getContext());
    }

    /** Shows the altitude and writes typed altitudes to every selected item. */
    protected void initEditAltitudeView(double altitude) {
        // Needs the card's view to exist already; a layout without an altitude view gets no
        // altitude editing.
        altitudeView = getView().findViewById(R.id.altitudeView);
        if (altitudeView == null) return;
        altitudeView.setVisibility(View.VISIBLE);
        altitudeView.setValueInMeters(altitude);
        // A typed value changes only the altitude of spatial items that have a coordinate, keeping
        // latitude and longitude; a takeoff gets it as its takeoff altitude, and other items stay
        // as they are. Example: a selected waypoint at altitude 30 plus a takeoff both become 50
        // when 50 is typed.
        altitudeView.setEAChangedListener((what, v, value) -> {
            for (MissionItem item : getMissionItems()) {
                if (item instanceof BaseSpatialItem && ((BaseSpatialItem) item).getCoordinate() != null) {
                    final LatLongAlt coord = ((BaseSpatialItem) item).getCoordinate();
                    ((BaseSpatialItem) item).setCoordinate(new LatLongAlt(coord.getLatitude(), coord.getLongitude(), value));
                } else if (item instanceof Takeoff) {
                    ((Takeoff) item).setTakeoffAltitude(value);
                }
            }
            // One update after all selected items have changed.
            getMissionProxy().notifyMissionUpdate();
        });
    }

    /** Shows a distance (metres) or the text on the card's distance line. */
    protected void setHomeDistance(Double distance, String text, boolean visible) {
        // Does nothing when the view or the distance line is missing.
        final TextView distanceView = getView() == null ? null : getView().findViewById(R.id.home_distance);
        if (distanceView == null) return;
        distanceView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Example: 123.45 with "from home" shows "123.5 m from home", and a null distance shows
        // the text alone; Locale.US keeps a dot as the decimal mark.
        distanceView.setText(distance == null ? text : String.format(Locale.US, "%.1f m %s", distance, text == null ? "" : text));
    }

    /** The first item's distance from the vehicle's home, when both are known. */
    protected void updateHomeDistance() {
        final LatLong point = firstMissionItem == null ? null : firstMissionItem.getFirstPoint();
        final Home home = getDrone() == null ? null
                : getDrone().getAttribute("com.raltatix.services.android.lib.attribute.HOME");
        // When the point, the drone or the home is missing, or the home is not valid, the line is
        // hidden with empty text.
        if (point == null || home == null || !home.isValid()) {
            setHomeDistance(null, "", false);
            return;
        }
        // The distance between the home coordinate and the item's first point, followed by the
        // from-home label.
        setHomeDistance(MathUtils.getDistance2D(home.getCoordinate(), point), getString(R.string.editor_from_home), true);
    }
}

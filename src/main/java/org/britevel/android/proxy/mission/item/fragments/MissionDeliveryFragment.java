/*
 * Edits one or more delivery mission items in a card. It sets the title and description text for
 * the item type, hides the temporary-landing section for return delivery, selects the type in the
 * spinner, and fills the pitch and altitude controls from the first item. The type travels in the
 * fragment arguments, so a re-created fragment gets it back in onCreate. A pitch change on the
 * wheel is written to every edited item.
 */
package org.britevel.android.proxy.mission.item.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.delivery.Delivery;

import org.britevel.android.R;
import org.britevel.android.view.spinnerWheel.CardWheelHorizontalView;

/**
 * This implements the temporary landing delivery, and return and delivery command fragments.
 */
public class MissionDeliveryFragment extends CardWheelFragment {

    /**
     * Bundle key for the item type; the constructor writes it and onCreate reads it back.
     */
    private static final String ITEM_TYPE_KEY = "item_type";

    /**
     * Used when the fragment has no arguments.
     */
    private MissionItemType mItemType = MissionItemType.TEMP_LAND_DELIVERY;

    /** Used when the fragment manager re-creates the card; the type comes back from the arguments. */
    public MissionDeliveryFragment() {
    }

    /**
     * Keeps the type in the field and also in the arguments, so it survives re-creation through
     * the no-argument constructor.
     */
    public MissionDeliveryFragment(MissionItemType type) {
        mItemType = type;
        Bundle args = new Bundle();
        args.putSerializable(ITEM_TYPE_KEY, type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) mItemType = (MissionItemType) getArguments().getSerializable(ITEM_TYPE_KEY);
    }

    @Override
    public void onApiConnected() {
        super.onApiConnected();

        // With no adapter, the method returns here and the views keep the layout's defaults.
        if (commandAdapter == null)
            return;

        View v = getView();

        TextView waypointTypeView = (TextView) v.findViewById(R.id.WaypointType);
        TextView waypointInfoView = (TextView) v.findViewById(R.id
                .mission_item_type_selection_description);
        // Other item types keep the layout's text.
        switch (mItemType) {
            case TEMP_LAND_DELIVERY:
                waypointTypeView.setText(R.string.waypointType_temp_land_delivery);
                waypointInfoView.setText(R.string.waypointInfo_temp_land_delivery);
                break;
            case RETURN_DELIVERY:
                waypointTypeView.setText(R.string.waypointType_return_delivery);
                waypointInfoView.setText(R.string.waypointInfo_return_delivery);
                // Only the return-delivery case hides the temporary-landing section.
                getView().findViewById(R.id.temp_land_delivery_ll).setVisibility(View.GONE);
                break;
        }

        typeSpinner.setSelection(commandAdapter.getPosition(mItemType));

        // The wheels show the first selected item's values, but a pitch change in onScrollingEnded
        // is written to every selected item, so all of them must be Delivery items.
        final Delivery missionItem = (Delivery) getMissionItems().get(0);
        // The wheel runs from 0 to 90 degrees, and the cast truncates the stored pitch, so 45.7
        // shows as "45°".
        initNumericWheelAdapter(R.id.pitchPicker, 0, 90, (int) missionItem.getTakeoffPitch(),
                        "%d\u00b0");

        initEditAltitudeView(missionItem.getAltitude());

    }

    @Override
    protected int getResource() {
        return R.layout.fragment_editor_detail_temp_land_delivery;
    }

    @Override
    public void onScrollingEnded(CardWheelHorizontalView view, Object oldValue, Object newValue) {
        // The pitch wheel is the only one handled here; changes on any other wheel are ignored.
        switch (view.getId()) {
            case R.id.pitchPicker:
                int pitch = (int) newValue;
                for (MissionItem item : getMissionItems()) {
                    Delivery landItem = (Delivery) item;
                    landItem.setTakeoffPitch(pitch);
                }
                break;
        }
    }

}

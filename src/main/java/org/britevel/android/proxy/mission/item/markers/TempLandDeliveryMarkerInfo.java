/*
 * Marker for a temporary land delivery item. Like the return delivery marker, it switches drawable
 * on selection, but it also draws the item's order number on the icon, counted from 1 by the
 * mission proxy, with an empty detail text.
 */
package org.britevel.android.proxy.mission.item.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.britevel.android.R;
import org.britevel.android.maps.MarkerWithText;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

class TempLandDeliveryMarkerInfo extends MissionItemMarkerInfo {

	protected TempLandDeliveryMarkerInfo(MissionItemProxy missionItemProxy) {
		super(missionItemProxy);
	}

	@Override
	public Bitmap getIcon(Resources res) {
		boolean isSelected = mMarkerOrigin.isSelection();
		int iconResource = isSelected ? getSelectedIconResource() : getIconResource();

		// Counted from 1, so the first item in the mission shows 1.
		int orderNumber = mMarkerOrigin.getMissionProxy().getOrderFrom1(mMarkerOrigin);

		return MarkerWithText.getMarkerWithTextAndDetail(iconResource,
				Integer.toString(orderNumber), "", res);
	}

	@Override
	protected int getIconResource() {
		return R.drawable.ic_spline_wp_temp_land_delivery;
	}

	@Override
	protected int getSelectedIconResource() {
		return R.drawable.ic_spline_wp_temp_land_delivery_selected;
	}
}

/*
 * Marker for a return delivery item. It picks the selected or normal return delivery drawable from
 * the proxy's selection state and decodes it as a plain bitmap, with no order number drawn on it.
 */
package org.britevel.android.proxy.mission.item.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.britevel.android.R;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

class ReturnDeliveryMarkerInfo extends MissionItemMarkerInfo {

	protected ReturnDeliveryMarkerInfo(MissionItemProxy missionItemProxy) {
		super(missionItemProxy);
	}

	@Override
	public Bitmap getIcon(Resources res) {
		boolean isSelected = mMarkerOrigin.isSelection();
		int iconResource = isSelected ? getSelectedIconResource() : getIconResource();

		return BitmapFactory.decodeResource(res, iconResource);
	}

	@Override
	protected int getIconResource() {
		return R.drawable.ic_spline_wp_return_delivery;
	}

	@Override
	protected int getSelectedIconResource() {
		return R.drawable.ic_spline_wp_return_delivery_selected;
	}
}

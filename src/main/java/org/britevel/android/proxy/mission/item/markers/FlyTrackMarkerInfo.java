package org.britevel.android.proxy.mission.item.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;

import org.britevel.android.R;
import org.britevel.android.maps.MarkerInfo;
import org.britevel.android.maps.MarkerWithText;
import org.britevel.android.proxy.mission.item.MissionItemProxy;

/**
 * Provides information for the marker representing a point of a fly track.
 */
public class FlyTrackMarkerInfo extends MarkerInfo {
	/**
	 * Origin of the marker.
	 */
	private final MissionItemProxy markerOrigin;

	/**
	 * The FlyTrack object to which this marker refers to.
	 */
	private final FlyTrack mFlyTrack;

	/**
	 * The point on the flyTrack that it represents.
	 */
	private LatLong mPoint;

	/**
	 * Index of the point in the fly track
	 */
	private final int polygonIndex;

	/**
	 * Type of the marker
	 * 5	vertex point
	 * 6	built point
	 */
	private final int polygonType;

	/**
	 * polygonType is 5 for a vertex point or 6 for a built point. The position can later be
	 * replaced through setPosition.
	 */
	public FlyTrackMarkerInfo(LatLong point, MissionItemProxy markerOrigin,
							  FlyTrack mFlyTrack, int polygonIndex, int polygonType) {
		this.markerOrigin = markerOrigin;
		this.mPoint = point;
		this.mFlyTrack = mFlyTrack;
		this.polygonIndex = polygonIndex;
		this.polygonType = polygonType;
	}

	public FlyTrack getFlyTrack() {
		return mFlyTrack;
	}

	public int getIndex() {
		return polygonIndex;
	}

	@Override
	public Bitmap getIcon(Resources res) {

		// Built points get the start icon labelled with their index. Every other type decodes the
		// polygon drawable.
		if(polygonType == 6) {
			return MarkerWithText.getMarkerWithTextAndDetail(R.drawable.ic_wp_icon_start,
					Integer.toString(polygonIndex), 1, res);
		}

		boolean isSelected = markerOrigin.isSelection();
		return BitmapFactory.decodeResource(res,isSelected? R.drawable.ic_wp_map_polygon : R.drawable.ic_wp_map_polygon);
	}

	@Override
	public int getMarkerType() {
		// The map tells fly track vertex markers (5) from built-point markers (6) by this value.
		return polygonType;
	}

	@Override
	public boolean isDraggable() {
		return false;
	}

	@Override
	public boolean isFlat() {
		return true;
	}

	@Override
	public LatLong getPosition() {
		return mPoint;
	}

	@Override
	public void setPosition(LatLong point) {
		this.mPoint = point;
	}

	@Override
	public boolean isVirtualPoint() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	public MissionItemProxy getMarkerOrigin() {
		return markerOrigin;
	}

	@Override
	public float getAnchorU() {
		// Anchored at the centre so the icon sits on the point.
		return 0.5f;
	}

	@Override
	public float getAnchorV() {
		return 0.5f;
	}
}

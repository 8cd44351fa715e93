/*
 * Holds a polygon survey: a SurveyDetail of camera and grid settings, the polygon corners, the
 * grid points and a flag for starting the camera before the first waypoint. Subclasses pass their
 * MissionItemType to the protected constructor, or rebuild from a Parcel through the Parcel
 * constructor, which reads the fields in the order writeToParcel writes them. copy deep-copies
 * another survey's state into this one, and equals and hashCode both cover the same four fields on
 * top of the base item.
 */
package com.raltatix.services.android.lib.drone.mission.item.complex;

import android.os.Parcel;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Survey of a polygon area: the camera and grid settings (SurveyDetail), the polygon and the grid
 * of flight-line points built from them. Subclasses decide how it is flown.
 */
public abstract class Survey extends MissionItem implements MissionItem.ComplexItem<Survey> {

    /**
     * Starts as a default SurveyDetail so getAltitude works on a new survey; getAltitude, equals,
     * hashCode and toString dereference it, so it must not be set to null.
     */
    private SurveyDetail surveyDetail = new SurveyDetail();
    /**
     * Both lists are created by field initializers, which run after super(in) returns, so the
     * Parcel constructor can fill them with readTypedList.
     */
    private List<LatLong> polygonPoints = new ArrayList<>();
    private List<LatLong> gridPoints = new ArrayList<>();
    private boolean startCameraBeforeFirstWaypoint;

    protected Survey(MissionItemType type) {
        super(type);
    }

    /**
     * Deep copy: the settings and every point are copied into new objects.
     */
    @Override
    public void copy(Survey source) {
        // Builds new lists and objects instead of sharing the source's, so later edits to either
        // survey do not show in the other.
        this.surveyDetail = new SurveyDetail(source.surveyDetail);
        this.polygonPoints = copyPointsList(source.polygonPoints);
        this.gridPoints = copyPointsList(source.gridPoints);
        this.startCameraBeforeFirstWaypoint = source.startCameraBeforeFirstWaypoint;
    }

    /**
     * One new LatLong per point, in source order; an empty source gives an empty list and a null
     * source throws.
     */
    private List<LatLong> copyPointsList(List<LatLong> source) {
        final List<LatLong> copy = new ArrayList<>();
        for (LatLong point : source) {
            copy.add(new LatLong(point));
        }
        return copy;
    }

    public SurveyDetail getSurveyDetail() {
        return surveyDetail;
    }

    public void setSurveyDetail(SurveyDetail surveyDetail) {
        this.surveyDetail = surveyDetail;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this survey.
     */
    public List<LatLong> getPolygonPoints() {
        return polygonPoints;
    }

    /**
     * Stores the caller's list itself; later changes to that list show here.
     */
    public void setPolygonPoints(List<LatLong> polygonPoints) {
        this.polygonPoints = polygonPoints;
    }

    public List<LatLong> getGridPoints() {
        return gridPoints;
    }

    public void setGridPoints(List<LatLong> gridPoints) {
        this.gridPoints = gridPoints;
    }

    public boolean isStartCameraBeforeFirstWaypoint() {
        return startCameraBeforeFirstWaypoint;
    }

    public void setStartCameraBeforeFirstWaypoint(boolean startCameraBeforeFirstWaypoint) {
        this.startCameraBeforeFirstWaypoint = startCameraBeforeFirstWaypoint;
    }

    @Override
    public LatLong getFirstPoint() {
        // Taken from the polygon, not the grid; null when the polygon has no points.
        return polygonPoints.isEmpty() ? null : polygonPoints.get(0);
    }

    @Override
    public double getAltitude() {
        return surveyDetail.getAltitude();
    }

    @Override
    public String toString() {
        // Prints only the number of points in each list, which keeps the text short for large
        // grids.
        return "Survey{" + super.toString() +
                ", surveyDetail=" + surveyDetail +
                ", polygonPoints=" + polygonPoints.size() +
                ", gridPoints=" + gridPoints.size() +
                ", startCameraBeforeFirstWaypoint=" + startCameraBeforeFirstWaypoint +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Survey)) return false;
        if (!super.equals(o)) return false;
        Survey survey = (Survey) o;
        // List equals compares element by element in order, so the same points in another order
        // make the surveys unequal.
        return startCameraBeforeFirstWaypoint == survey.startCameraBeforeFirstWaypoint
                && surveyDetail.equals(survey.surveyDetail)
                && polygonPoints.equals(survey.polygonPoints)
                && gridPoints.equals(survey.gridPoints);
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, so equal surveys get equal hashes.
        int result = super.hashCode();
        result = 31 * result + surveyDetail.hashCode();
        result = 31 * result + polygonPoints.hashCode();
        result = 31 * result + gridPoints.hashCode();
        result = 31 * result + (startCameraBeforeFirstWaypoint ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order is base fields, settings, polygon, grid, flag; the Parcel constructor must
        // read in the same order.
        dest.writeParcelable(this.surveyDetail, flags);
        dest.writeTypedList(this.polygonPoints);
        dest.writeTypedList(this.gridPoints);
        // The flag travels as a byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        dest.writeByte(this.startCameraBeforeFirstWaypoint ? (byte) 1 : (byte) 0);
    }

    protected Survey(Parcel in) {
        super(in);
        this.surveyDetail = in.readParcelable(SurveyDetail.class.getClassLoader());
        in.readTypedList(this.polygonPoints, LatLong.CREATOR);
        in.readTypedList(this.gridPoints, LatLong.CREATOR);
        this.startCameraBeforeFirstWaypoint = in.readByte() != 0;
    }
}

/*
 * Holds a flight track as three point lists: the raw recorded points, a four-corner bounding box,
 * and a reduced set of points built from the raw points with a tolerance. initBounds must run
 * after the raw points are set so the box and the reduced set are current. getVisiblePoints shows
 * the reduced points while there are fewer than 500 of them, and the box otherwise. The item is
 * copied deeply, compared by value, and passed through a Parcel in a fixed field order.
 */
package com.raltatix.services.android.lib.drone.mission.item.complex;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.util.LatLongBounds;
import com.raltatix.services.android.lib.util.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.survey.FlyTrackImpl;

public class FlyTrack extends MissionItem implements MissionItem.ComplexItem<FlyTrack>, Parcelable {

    /**
     * Integer tolerance that initBounds scales by 1E07 before simplifying, so the default 200
     * becomes 2.0E-5.
     */
    private int trackTolerance = 200;
    private boolean enableAddTakeOffAndRTL;

    /**
     * The setters store the caller's list itself, so outside edits to that list change this item;
     * copy() is what builds independent lists.
     */
    private List<LatLongAlt> rawPoints = new ArrayList<>();
    private List<LatLongAlt> vertexPoints = new ArrayList<>();
    private List<LatLongAlt> builtPoints = new ArrayList<>();

    protected FlyTrack(MissionItemType type) {
        super(type);
    }

    public FlyTrack() {
        this(MissionItemType.FLY_TRACK);
    }

    public FlyTrack(FlyTrack other) {
        this();
        copy(other);
    }

    @Override
    public void copy(FlyTrack source) {
        trackTolerance = source.trackTolerance;
        enableAddTakeOffAndRTL = source.enableAddTakeOffAndRTL;

        this.rawPoints = copyPointsList(source.rawPoints);
        this.vertexPoints = copyPointsList(source.vertexPoints);
        this.builtPoints = copyPointsList(source.builtPoints);
    }

    private List<LatLongAlt> copyPointsList(List<LatLongAlt> source){
        final List<LatLongAlt> copy = new ArrayList<>();
        for(LatLongAlt coord: source){
            copy.add(new LatLongAlt(coord));
        }
        return copy;
    }

    @Override
    public FlyTrackImpl toMissionItemImpl(MissionImpl parent) {
        // Only the raw and box points are passed on, not builtPoints, and the lists are passed as
        // they are, not copied.
        return new FlyTrackImpl(parent, trackTolerance, enableAddTakeOffAndRTL, rawPoints, vertexPoints);
    }

    public void initBounds() {
        // With no raw points nothing happens, so the box and built points from an earlier call
        // stay as they were.
        if (rawPoints.size() > 0) {
            LatLongBounds bounds = LatLongBounds.getBounds(rawPoints, false);
            double northLat = bounds.northeast.getLatitude();
            double eastLon = bounds.northeast.getLongitude();
            double southLat = bounds.southwest.getLatitude();
            double westLon = bounds.southwest.getLongitude();
            // The corners are added in the order north-west, north-east, south-east, south-west,
            // all at altitude 0, which walks the box's edge in one direction.
            vertexPoints.clear();
            vertexPoints.add(new LatLongAlt(northLat, westLon, 0));
            vertexPoints.add(new LatLongAlt(northLat, eastLon, 0));
            vertexPoints.add(new LatLongAlt(southLat, eastLon, 0));
            vertexPoints.add(new LatLongAlt(southLat, westLon, 0));
            builtPoints.clear();
            // The division is by a double, so there is no integer truncation: a tolerance of 200
            // gives 200 / 1E07 = 2.0E-5.
            builtPoints.addAll(MathUtils.simplify(rawPoints, trackTolerance / 1E07));
        }
    }

    public boolean checkIfValid() {
        // The limit is strict: 499 built points is valid and 500 is not. An empty list counts as
        // valid.
        return builtPoints.size() < 500;
    }

    public List<LatLongAlt> getVisiblePoints() {
        // The list returned is the live field, so callers that change it change this item.
        if (checkIfValid()) {
            return builtPoints;
        }
        return vertexPoints;
    }

    public int getTrackTolerance() {
        return trackTolerance;
    }

    public void setTrackTolerance(int trackTolerance) {
        this.trackTolerance = trackTolerance;
    }

    public boolean isEnableAddTakeOffAndRTL() {
        return enableAddTakeOffAndRTL;
    }

    public void setEnableAddTakeOffAndRTL(boolean enableAddTakeOffAndRTL) {
        this.enableAddTakeOffAndRTL = enableAddTakeOffAndRTL;
    }

    public List<LatLongAlt> getRawPoints() {
        return rawPoints;
    }

    public void setRawPoints(List<LatLongAlt> rawPoints) {
        this.rawPoints = rawPoints;
    }

    public List<LatLongAlt> getVertexPoints() {
        return vertexPoints;
    }

    public void setVertexPoints(List<LatLongAlt> vertexPoints) {
        this.vertexPoints = vertexPoints;
    }

    public List<LatLongAlt> getBuiltPoints() {
        return builtPoints;
    }

    public void setBuiltPoints(List<LatLongAlt> builtPoints) {
        this.builtPoints = builtPoints;
    }

    @Override
    public String toString() {
        return "FlyTrack{" +
                super.toString() +
                "trackTolerance=" + trackTolerance +
                ", enableAddTakeOffAndRTL=" + enableAddTakeOffAndRTL +
                ", rawPoints=" + rawPoints.size() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlyTrack)) return false;
        if (!super.equals(o)) return false;

        FlyTrack flyTrack = (FlyTrack) o;

        if (flyTrack.trackTolerance != trackTolerance) return false;
        if (flyTrack.enableAddTakeOffAndRTL != enableAddTakeOffAndRTL) return false;
        // Objects.equals accepts a null list, since a setter could have stored one.
        if (!Objects.equals(rawPoints, flyTrack.rawPoints)) return false;
        if (!Objects.equals(vertexPoints, flyTrack.vertexPoints)) return false;
        if (!Objects.equals(builtPoints, flyTrack.builtPoints)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + trackTolerance;
        result = 31 * result + (enableAddTakeOffAndRTL ? 1 : 0);
        // Every list is checked for null so the hash stays consistent with equals.
        result = 31 * result + (rawPoints != null ? rawPoints.hashCode() : 0);
        result = 31 * result + (vertexPoints != null ? vertexPoints.hashCode() : 0);
        result = 31 * result + (builtPoints != null ? builtPoints.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in the same order that the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.trackTolerance);
        dest.writeByte(this.enableAddTakeOffAndRTL ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.rawPoints);
        dest.writeTypedList(this.vertexPoints);
        dest.writeTypedList(this.builtPoints);
    }

    private FlyTrack(Parcel src) {
        super(src);
        this.trackTolerance = src.readInt();
        this.enableAddTakeOffAndRTL = src.readByte() != 0;
        // The field initializers have already run after super(src), so these lists exist and are
        // filled in place.
        src.readTypedList(this.rawPoints, LatLongAlt.CREATOR);
        src.readTypedList(this.vertexPoints, LatLongAlt.CREATOR);
        src.readTypedList(this.builtPoints, LatLongAlt.CREATOR);
    }

    @Override
    public MissionItem clone() {
        return new FlyTrack(this);
    }

    public static final Parcelable.Creator<FlyTrack> CREATOR = new Parcelable.Creator<FlyTrack>() {
        @Override
        public FlyTrack createFromParcel(Parcel source) {
            return new FlyTrack(source);
        }

        @Override
        public FlyTrack[] newArray(int size) {
            return new FlyTrack[size];
        }
    };
}

/*
 * Terrain point item that adds a follow-terrain flag and an adjust tolerance to the inherited
 * coordinate. toMissionItemImpl builds a TerrainPointImpl from the coordinate and the flag; clone
 * goes through the copy constructor; both fields take part in equals and hashCode and are written
 * to the Parcel after the spatial fields.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.TerrainPointImpl;

/**
 * Waypoint that may follow the terrain: with followTerrain its altitude is above the ground below
 * it, and terrainAdjustTolerance (meters) is the altitude error accepted at the point.
 */
public class TerrainPoint extends BaseSpatialItem implements Parcelable {

    /**
     * Without initializers a new point has followTerrain false and a tolerance of 0.
     */
    private boolean followTerrain;
    private double terrainAdjustTolerance;

    public TerrainPoint() {
        super(MissionItemType.TERRAIN_POINT);
    }

    public TerrainPoint(TerrainPoint copy) {
        // The super copy constructor gives this item its own coordinate copy; the flag and
        // tolerance are plain values.
        super(copy);
        this.followTerrain = copy.followTerrain;
        this.terrainAdjustTolerance = copy.terrainAdjustTolerance;
    }

    public boolean getFollowTerrain() {
        return followTerrain;
    }

    public void setFollowTerrain(boolean followTerrain) {
        this.followTerrain = followTerrain;
    }

    public double getTerrainAdjustTolerance() {
        return terrainAdjustTolerance;
    }

    public void setTerrainAdjustTolerance(double terrainAdjustTolerance) {
        this.terrainAdjustTolerance = terrainAdjustTolerance;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, null included.
        return new TerrainPointImpl(parent, getCoordinate(), followTerrain);
    }

    @Override
    public String toString() {
        return "TerrainPoint{followTerrain=" + followTerrain
                + ", terrainAdjustTolerance=" + terrainAdjustTolerance + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TerrainPoint)) return false;
        if (!super.equals(o)) return false;
        TerrainPoint that = (TerrainPoint) o;
        // Double.compare on the tolerance keeps equality consistent with its bit-based hash.
        return followTerrain == that.followTerrain
                && Double.compare(that.terrainAdjustTolerance, terrainAdjustTolerance) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The flag adds 1 or 0, then the tolerance is folded in as high half XOR low half of its
        // double bits.
        result = 31 * result + (followTerrain ? 1 : 0);
        long temp = Double.doubleToLongBits(terrainAdjustTolerance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag goes as a byte, 1 or 0, before the tolerance; the private Parcel constructor
        // reads them in this order.
        dest.writeByte(this.followTerrain ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.terrainAdjustTolerance);
    }

    private TerrainPoint(Parcel in) {
        super(in);
        // Any nonzero byte reads back as true.
        this.followTerrain = in.readByte() != 0;
        this.terrainAdjustTolerance = in.readDouble();
    }

    @Override
    public MissionItem clone() {
        // Copy constructor rather than Object.clone, so the clone has its own coordinate copy.
        return new TerrainPoint(this);
    }

    public static final Parcelable.Creator<TerrainPoint> CREATOR = new Parcelable.Creator<TerrainPoint>() {
        @Override
        public TerrainPoint createFromParcel(Parcel source) {
            return new TerrainPoint(source);
        }

        @Override
        public TerrainPoint[] newArray(int size) {
            return new TerrainPoint[size];
        }
    };
}

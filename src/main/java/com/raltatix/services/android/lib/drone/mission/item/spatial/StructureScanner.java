/*
 * Structure-scan item that adds a radius, a height step and a step count to the inherited
 * coordinate. toMissionItemImpl passes all three with the coordinate to a StructureScannerImpl;
 * clone goes through the copy constructor; equals and hashCode cover the three values on top of
 * the spatial fields; and the Parcel carries them after the spatial fields in the order the
 * private constructor reads them.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.StructureScannerImpl;

/**
 * Scan a structure: circle the coordinate at a radius, one turn per step, climbing heightStep
 * meters after each of stepsCount turns, while pointing at the centre.
 */
public class StructureScanner extends BaseSpatialItem implements Parcelable {

    /**
     * Defaults for a new scanner: 10 meter radius, 5 meter height step, 2 steps.
     */
    private double radius = 10;
    private double heightStep = 5;
    private int stepsCount = 2;

    public StructureScanner() {
        super(MissionItemType.STRUCTURE_SCANNER);
    }

    public StructureScanner(StructureScanner copy) {
        // The super copy constructor gives this item its own coordinate copy; the three settings
        // are plain values.
        super(copy);
        this.radius = copy.radius;
        this.heightStep = copy.heightStep;
        this.stepsCount = copy.stepsCount;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getHeightStep() {
        return heightStep;
    }

    public void setHeightStep(double heightStep) {
        this.heightStep = heightStep;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, null included.
        return new StructureScannerImpl(parent, getCoordinate(), radius, heightStep, stepsCount);
    }

    @Override
    public String toString() {
        return "StructureScanner{radius=" + radius + ", heightStep=" + heightStep
                + ", stepsCount=" + stepsCount + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StructureScanner)) return false;
        if (!super.equals(o)) return false;
        StructureScanner that = (StructureScanner) o;
        // Double.compare is used for both doubles so that comparison agrees with the bit-based
        // hashing below.
        return Double.compare(that.radius, radius) == 0
                && Double.compare(that.heightStep, heightStep) == 0
                && stepsCount == that.stepsCount;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // temp is reused: first radius, then heightStep, each folded as high half XOR low half of
        // its bits before stepsCount is added.
        long temp = Double.doubleToLongBits(radius);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(heightStep);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + stepsCount;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is spatial fields, radius, heightStep as doubles, then stepsCount as int; the
        // private Parcel constructor must read the same order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.radius);
        dest.writeDouble(this.heightStep);
        dest.writeInt(this.stepsCount);
    }

    private StructureScanner(Parcel in) {
        super(in);
        this.radius = in.readDouble();
        this.heightStep = in.readDouble();
        this.stepsCount = in.readInt();
    }

    @Override
    public MissionItem clone() {
        // Copy constructor rather than Object.clone, so the clone holds its own coordinate copy.
        return new StructureScanner(this);
    }

    public static final Parcelable.Creator<StructureScanner> CREATOR = new Parcelable.Creator<StructureScanner>() {
        @Override
        public StructureScanner createFromParcel(Parcel source) {
            return new StructureScanner(source);
        }

        @Override
        public StructureScanner[] newArray(int size) {
            return new StructureScanner[size];
        }
    };
}

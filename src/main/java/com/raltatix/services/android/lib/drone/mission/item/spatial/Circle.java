/*
 * Circle item with a radius and a number of turns around the inherited coordinate.
 * toMissionItemImpl hands coordinate, radius and turns to a CircleImpl in the given mission; clone
 * goes through the copy constructor; radius and turns take part in equals and hashCode and are
 * written to the Parcel after the spatial fields.
 */
package com.raltatix.services.android.lib.drone.mission.item.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.spatial.CircleImpl;

/**
 * Circle the coordinate a number of turns at a radius in meters.
 */
public class Circle extends BaseSpatialItem implements Parcelable {

    /**
     * A new circle is 5 meters wide in radius and one turn long until set otherwise.
     */
    private double radius = 5;
    private int turns = 1;

    public Circle() {
        super(MissionItemType.CIRCLE);
    }

    public Circle(Circle copy) {
        // The super copy constructor gives this item its own coordinate copy; radius and turns are
        // plain values.
        super(copy);
        this.radius = copy.radius;
        this.turns = copy.turns;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getTurns() {
        return turns;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        // The coordinate is passed as stored, null included.
        return new CircleImpl(parent, getCoordinate(), radius, turns);
    }

    @Override
    public String toString() {
        return "Circle{radius=" + radius + ", turns=" + turns + ", " + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Circle)) return false;
        if (!super.equals(o)) return false;
        Circle circle = (Circle) o;
        // Double.compare keeps NaN and -0.0 handling consistent with the bit-based radius hash.
        return Double.compare(circle.radius, radius) == 0 && turns == circle.turns;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Radius hashed by its double bits, high half XOR low half, then turns added as an int.
        long temp = Double.doubleToLongBits(radius);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + turns;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is spatial fields, radius as double, turns as int; the private Parcel constructor
        // reads them back in this order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.radius);
        dest.writeInt(this.turns);
    }

    private Circle(Parcel in) {
        super(in);
        this.radius = in.readDouble();
        this.turns = in.readInt();
    }

    @Override
    public MissionItem clone() {
        // Returns a new Circle from the copy constructor, not Object.clone, so the clone has its
        // own coordinate.
        return new Circle(this);
    }

    public static final Parcelable.Creator<Circle> CREATOR = new Parcelable.Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel source) {
            return new Circle(source);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };
}

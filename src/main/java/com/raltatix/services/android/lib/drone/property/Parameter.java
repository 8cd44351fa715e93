/*
 * Holds one named parameter whose name and type are fixed and whose value can be replaced. It
 * formats the value by type and parcels the three fields in name, value, type order. Equality and
 * hash code use only the name, so two Parameters with different values count as equal in a set or
 * in List.contains.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * One autopilot parameter: name, value and MAV_PARAM_TYPE (1..8 integer types, 9 float).
 */
public class Parameter implements Parcelable {

    private static final int MAV_PARAM_TYPE_REAL32 = 9;

    private final String name;
    private double value;
    private final int type;

    public Parameter(String name, double value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /**
     * The value as text: integer types without decimals, floats with up to six decimals.
     */
    public String getDisplayValue() {
        // Types below 9 print as a rounded whole number: value 3.6 with type 2 gives "4". Type 9
        // and any larger number take the decimal format below.
        if (type < MAV_PARAM_TYPE_REAL32) {
            return String.valueOf(Math.round(value));
        }
        // "0.######" drops trailing zeros and keeps at most six decimals: 0.25 gives "0.25", 1.0
        // gives "1" and 0.1234567 gives "0.123457". Locale.US fixes the dot as the separator.
        return new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Parameter)) return false;
        Parameter parameter = (Parameter) o;
        // Two null names compare equal; value and type play no part.
        return name != null ? name.equals(parameter.name) : parameter.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Parameter{name='" + name + "', value=" + value + ", type=" + type + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeDouble(this.value);
        dest.writeInt(this.type);
    }

    private Parameter(Parcel in) {
        this.name = in.readString();
        this.value = in.readDouble();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel source) {
            return new Parameter(source);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}

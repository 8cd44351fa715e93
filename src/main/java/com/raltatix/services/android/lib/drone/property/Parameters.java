/*
 * Keeps an ordered list of Parameter values, copied in at construction, finds one by name with a
 * linear scan, and parcels the list as typed Parameter entries.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle's parameters, or a set of parameters to write.
 */
public class Parameters implements DroneAttribute {

    private final List<Parameter> parameters = new ArrayList<>();

    public Parameters() {
    }

    public Parameters(List<Parameter> parameters) {
        // Copies the given list's entries into the internal list; the no-argument constructor
        // leaves it empty.
        this.parameters.addAll(parameters);
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * The parameter with this name, or null.
     */
    public Parameter getParameter(String name) {
        // A null name returns null before the loop, so a Parameter whose name is null is never
        // found.
        if (name == null) {
            return null;
        }
        // Returns the first match in list order, so later entries with the same name are never
        // reached; the cost grows with the list length.
        for (Parameter parameter : parameters) {
            if (name.equals(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.parameters);
    }

    private Parameters(Parcel in) {
        in.readTypedList(this.parameters, Parameter.CREATOR);
    }

    public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>() {
        @Override
        public Parameters createFromParcel(Parcel source) {
            return new Parameters(source);
        }

        @Override
        public Parameters[] newArray(int size) {
            return new Parameters[size];
        }
    };
}

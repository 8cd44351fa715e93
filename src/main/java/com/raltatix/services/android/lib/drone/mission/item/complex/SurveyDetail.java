/*
 * Value object for the nine camera and grid numbers of a survey, with defaults for a new instance.
 * It can be copied field by field, compared and hashed by value, and written to a Parcel in a
 * fixed order that the private Parcel constructor reads back through CREATOR.
 */
package com.raltatix.services.android.lib.drone.mission.item.complex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camera and grid settings of a survey. Sensor sizes and focal length are in millimeters, image
 * sizes in pixels, altitude in meters, overlap and sidelap in percent and angle in degrees from
 * north.
 */
public class SurveyDetail implements Parcelable {

    /**
     * Defaults a new instance starts with; angle has no initializer and so starts at 0.
     */
    private double sensorWidth = 6.17;
    private double sensorHeight = 4.55;
    private int imageWidth = 4000;
    private int imageHeight = 3000;
    private double focalLength = 4.5;
    private double altitude = 50;
    private double overlap = 50;
    private double sidelap = 60;
    private double angle;

    public SurveyDetail() {
    }

    /**
     * Copies all nine fields; a null argument throws NullPointerException.
     */
    public SurveyDetail(SurveyDetail copy) {
        this.sensorWidth = copy.sensorWidth;
        this.sensorHeight = copy.sensorHeight;
        this.imageWidth = copy.imageWidth;
        this.imageHeight = copy.imageHeight;
        this.focalLength = copy.focalLength;
        this.altitude = copy.altitude;
        this.overlap = copy.overlap;
        this.sidelap = copy.sidelap;
        this.angle = copy.angle;
    }

    public double getSensorWidth() {
        return sensorWidth;
    }

    public void setSensorWidth(double sensorWidth) {
        this.sensorWidth = sensorWidth;
    }

    public double getSensorHeight() {
        return sensorHeight;
    }

    public void setSensorHeight(double sensorHeight) {
        this.sensorHeight = sensorHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(double focalLength) {
        this.focalLength = focalLength;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getOverlap() {
        return overlap;
    }

    public void setOverlap(double overlap) {
        this.overlap = overlap;
    }

    public double getSidelap() {
        return sidelap;
    }

    public void setSidelap(double sidelap) {
        this.sidelap = sidelap;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SurveyDetail)) return false;
        SurveyDetail that = (SurveyDetail) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashing in hashCode.
        return Double.compare(that.sensorWidth, sensorWidth) == 0
                && Double.compare(that.sensorHeight, sensorHeight) == 0
                && imageWidth == that.imageWidth
                && imageHeight == that.imageHeight
                && Double.compare(that.focalLength, focalLength) == 0
                && Double.compare(that.altitude, altitude) == 0
                && Double.compare(that.overlap, overlap) == 0
                && Double.compare(that.sidelap, sidelap) == 0
                && Double.compare(that.angle, angle) == 0;
    }

    @Override
    public int hashCode() {
        // Starts from 0 and folds in each value with the usual multiply-by-31 step.
        int result = 0;
        // The two int image sizes are widened to double inside this array, so they hash by their
        // double bits; for example 4000 hashes as 4000.0.
        for (double value : new double[]{sensorWidth, sensorHeight, imageWidth, imageHeight,
                focalLength, altitude, overlap, sidelap, angle}) {
            long temp = Double.doubleToLongBits(value);
            // XOR of the high and low 32 bits of the double's bits, the same mix Double.hashCode
            // uses.
            result = 31 * result + (int) (temp ^ (temp >>> 32));
        }
        return result;
    }

    @Override
    public String toString() {
        return "SurveyDetail{sensorWidth=" + sensorWidth + ", sensorHeight=" + sensorHeight
                + ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight
                + ", focalLength=" + focalLength + ", altitude=" + altitude + ", overlap=" + overlap
                + ", sidelap=" + sidelap + ", angle=" + angle + '}';
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two doubles, two ints, then five doubles; the Parcel constructor reads the same
        // types in the same order, and any change here must be mirrored there.
        dest.writeDouble(this.sensorWidth);
        dest.writeDouble(this.sensorHeight);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeDouble(this.focalLength);
        dest.writeDouble(this.altitude);
        dest.writeDouble(this.overlap);
        dest.writeDouble(this.sidelap);
        dest.writeDouble(this.angle);
    }

    private SurveyDetail(Parcel in) {
        this.sensorWidth = in.readDouble();
        this.sensorHeight = in.readDouble();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.focalLength = in.readDouble();
        this.altitude = in.readDouble();
        this.overlap = in.readDouble();
        this.sidelap = in.readDouble();
        this.angle = in.readDouble();
    }

    /**
     * Static CREATOR that Android looks up to rebuild instances; Survey's Parcel constructor
     * reaches it through readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<SurveyDetail> CREATOR = new Parcelable.Creator<SurveyDetail>() {
        @Override
        public SurveyDetail createFromParcel(Parcel source) {
            return new SurveyDetail(source);
        }

        @Override
        public SurveyDetail[] newArray(int size) {
            return new SurveyDetail[size];
        }
    };
}

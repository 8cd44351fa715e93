package org.britevel.android.view.checklist;

/**
 * One pre-flight checklist entry: a title, the reading from the vehicle and the bands it is
 * judged against (at or below min poor, up to nominal warning, above nominal good).
 */
public class CheckListItem {

    private final String title;
    private final String unit;
    private final double min_val;
    private final double nom_val;
    private final double max_val;
    private final boolean mandatory;
    private double sys_value;
    private boolean verified;

    public CheckListItem(String title, String unit, double min_val, double nom_val, double max_val,
                         boolean mandatory) {
        this.title = title;
        this.unit = unit;
        this.min_val = min_val;
        this.nom_val = nom_val;
        this.max_val = max_val;
        this.mandatory = mandatory;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public double getMin_val() {
        return min_val;
    }

    public double getNom_val() {
        return nom_val;
    }

    public double getMax_val() {
        return max_val;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public double getSys_value() {
        return sys_value;
    }

    public void setSys_value(double sys_value) {
        this.sys_value = sys_value;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}

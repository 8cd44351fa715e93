/*
 * Six string fields with setters and no getters, so code outside the class cannot read them back.
 * Each setter stores its argument unchanged, null included.
 */
package com.galbedex.userlib.data.bean;

/**
 * Java bean: ActivationViewModel fills it through its setters.
 */
public class RequestDroneActivate {
    private String registrationId;
    private String name;
    /**
     * Height, latitude and longitude are kept as text, not as numbers.
     */
    private String height;
    private String latitude;
    private String longitude;
    private String sn;

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}

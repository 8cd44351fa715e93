package com.raltatix.services.android.lib.model;

/**
 * EventBus event carrying one NMEA GGA sentence built from the vehicle's GPS.
 */
public class SendGPSGPGGAEvent {

    public String gga;

    public SendGPSGPGGAEvent(String gga) {
        this.gga = gga;
    }
}

package com.raltatix.android.client;

import android.content.Context;

import com.raltatix.services.android.lib.drone.connection.ConnectionParameter;

import org.britevel.services.android.impl.core.drone.MavLinkDrone;

/**
 * The app's handle on the vehicle: connects over the link a ConnectionParameter names and gives
 * the attributes (keys of AttributeType). Changes arrive as local broadcasts with the
 * AttributeEvent actions; commands go through VehicleApi.
 */
public class Drone {

    private final MavLinkDrone mavLinkDrone;

    public Drone(Context context) {
        final Context appContext = context.getApplicationContext();
        this.mavLinkDrone = new MavLinkDrone(appContext != null ? appContext : context);
    }

    public void connect(ConnectionParameter parameter) {
        mavLinkDrone.connect(parameter);
    }

    public void disconnect() {
        mavLinkDrone.disconnect();
    }

    /**
     * True while the vehicle's heartbeat is heard.
     */
    public boolean isConnected() {
        return mavLinkDrone.isConnected();
    }

    /**
     * The attribute stored under an AttributeType key (a default object until the vehicle reports
     * it), or null for an unknown key.
     */
    public <T> T getAttribute(String type) {
        return mavLinkDrone.getAttribute(type);
    }

    /**
     * The MAVLink side of this drone, through which VehicleApi sends its commands.
     */
    public MavLinkDrone getMavLinkDrone() {
        return mavLinkDrone;
    }
}

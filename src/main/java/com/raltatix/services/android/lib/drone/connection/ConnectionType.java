package com.raltatix.services.android.lib.drone.connection;

/**
 * The links a Drone can connect over (the int of ConnectionParameter).
 */
public class ConnectionType {

    /** USB serial telemetry radio. */
    public static final int TYPE_USB = 0;
    /** UDP: the ground station listens on a local port and answers whoever sends MAVLink. */
    public static final int TYPE_UDP = 1;
    /** TCP client to host:port. */
    public static final int TYPE_TCP = 2;
    /** The remote controller's UART (T12/T10). */
    public static final int TYPE_SERIAL = 3;
    /** The FishSemi D2D link of the H12 remote controller. */
    public static final int TYPE_D2D = 4;

    private ConnectionType() {
    }
}

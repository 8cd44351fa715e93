package com.raltatix.services.android.lib.drone.connection;

/**
 * How to reach the vehicle: a ConnectionType, a host (may be null) and a port. For UDP the port
 * is the local port to listen on, and a given host is also the first address sent to.
 */
public class ConnectionParameter {

    private final int connectionType;
    private final String host;
    private final int port;

    public ConnectionParameter(int connectionType, String host, int port) {
        this.connectionType = connectionType;
        this.host = host;
        this.port = port;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "ConnectionParameter{type=" + connectionType + ", host=" + host + ", port=" + port + '}';
    }
}

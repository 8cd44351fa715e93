package org.britevel.android.connect;

/**
 * A byte link to a device (flight controller, receiver, remote controller, camera): open it, send
 * bytes, close it. What arrives goes to the delegate each link takes.
 */
public abstract class BaseConnect {

    public abstract void open();

    public abstract void close();

    public abstract void sendData(byte[] data);
}

package com.raltatix.services.android.lib.model;

/**
 * Receives the outcome of a command sent to the vehicle.
 */
public abstract class AbstractCommandListener {

    public abstract void onSuccess();

    /**
     * @param executionError the result code the vehicle sent back
     */
    public abstract void onError(int executionError);

    public abstract void onTimeout();
}

/*
 * Plain settings model made only of public boolean flags, all false until code sets them, that
 * extends BaseModel and is read to switch features on or off.
 */
package com.galbedex.tower.basekit.model;

public class AppConfig extends BaseModel {
    public boolean showConnectStyle;
    public boolean isRoverOrBoatFirmware;
    public boolean vehicleSetNeedPassword;
    public boolean vehicleSetUpdateSoft;
    public boolean vehicleSetBeginnerToggle;
    public boolean vehicleSetBattCapacity;

    public boolean actionbarBattery;

    public boolean vehicleSetBattLowVolt;
    public boolean vehicleSetBattVoltTab;
    public boolean vehicleSetBattCrtVolt;
    public boolean vehicleSetBattLowMah;
    public boolean vehicleSetBattCrtMah;

    public boolean actionbarOnlyVoltage;

    public boolean broadcastBattery;
}

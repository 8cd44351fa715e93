// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message SYS_STATUS (id 1). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_sys_status extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SYS_STATUS = 1;
    public static final int MAVLINK_CRC_EXTRA = 124;
    private static final long serialVersionUID = 1L;

    public long onboard_control_sensors_present;
    public long onboard_control_sensors_enabled;
    public long onboard_control_sensors_health;
    public int load;
    public int voltage_battery;
    public short current_battery;
    public byte battery_remaining;
    public int drop_rate_comm;
    public int errors_comm;
    public int errors_count1;
    public int errors_count2;
    public int errors_count3;
    public int errors_count4;
    // extension fields (MAVLink 2 only)
    public long onboard_control_sensors_present_extended;
    public long onboard_control_sensors_enabled_extended;
    public long onboard_control_sensors_health_extended;

    /**
     * Unlike the generated MAVLink class, this stub offers no constructor that builds the message
     * from a MAVLinkPacket and declares no MAVLINK_MSG_LENGTH constant, so callers can only create
     * an empty message here.
     */
    public msg_sys_status() {
        super(MAVLINK_MSG_ID_SYS_STATUS);
    }

    @Override
    protected void fields(FieldCodec c) {
        onboard_control_sensors_present = c.u32("onboard_control_sensors_present", onboard_control_sensors_present);
        onboard_control_sensors_enabled = c.u32("onboard_control_sensors_enabled", onboard_control_sensors_enabled);
        onboard_control_sensors_health = c.u32("onboard_control_sensors_health", onboard_control_sensors_health);
        load = c.u16("load", load);
        voltage_battery = c.u16("voltage_battery", voltage_battery);
        current_battery = c.i16("current_battery", current_battery);
        drop_rate_comm = c.u16("drop_rate_comm", drop_rate_comm);
        errors_comm = c.u16("errors_comm", errors_comm);
        errors_count1 = c.u16("errors_count1", errors_count1);
        errors_count2 = c.u16("errors_count2", errors_count2);
        errors_count3 = c.u16("errors_count3", errors_count3);
        errors_count4 = c.u16("errors_count4", errors_count4);
        battery_remaining = c.i8("battery_remaining", battery_remaining);
        c.extensions();
        onboard_control_sensors_present_extended = c.u32("onboard_control_sensors_present_extended", onboard_control_sensors_present_extended);
        onboard_control_sensors_enabled_extended = c.u32("onboard_control_sensors_enabled_extended", onboard_control_sensors_enabled_extended);
        onboard_control_sensors_health_extended = c.u32("onboard_control_sensors_health_extended", onboard_control_sensors_health_extended);
    }
}

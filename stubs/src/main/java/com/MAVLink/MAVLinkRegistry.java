// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink;

import com.MAVLink.Messages.MAVLinkMessage;
import java.util.function.Supplier;

/** msgid -> (CRC_EXTRA, factory) for every message this library knows. */
public final class MAVLinkRegistry {
    private static final java.util.Map<Integer, Supplier<MAVLinkMessage>> FACTORIES = new java.util.HashMap<>();
    private static final java.util.Map<Integer, Integer> CRC_EXTRAS = new java.util.HashMap<>();

    private MAVLinkRegistry() {
    }

    private static void add(int msgid, int crcExtra, Supplier<MAVLinkMessage> factory) {
        FACTORIES.put(msgid, factory);
        CRC_EXTRAS.put(msgid, crcExtra);
    }

    static {
        add(com.MAVLink.minimal.msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT, com.MAVLink.minimal.msg_heartbeat.MAVLINK_CRC_EXTRA, com.MAVLink.minimal.msg_heartbeat::new);
        add(com.MAVLink.common.msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS, com.MAVLink.common.msg_sys_status.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_sys_status::new);
        add(com.MAVLink.common.msg_set_mode.MAVLINK_MSG_ID_SET_MODE, com.MAVLink.common.msg_set_mode.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_set_mode::new);
        add(com.MAVLink.common.msg_param_request_read.MAVLINK_MSG_ID_PARAM_REQUEST_READ, com.MAVLink.common.msg_param_request_read.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_param_request_read::new);
        add(com.MAVLink.common.msg_param_request_list.MAVLINK_MSG_ID_PARAM_REQUEST_LIST, com.MAVLink.common.msg_param_request_list.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_param_request_list::new);
        add(com.MAVLink.common.msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE, com.MAVLink.common.msg_param_value.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_param_value::new);
        add(com.MAVLink.common.msg_param_set.MAVLINK_MSG_ID_PARAM_SET, com.MAVLink.common.msg_param_set.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_param_set::new);
        add(com.MAVLink.common.msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT, com.MAVLink.common.msg_gps_raw_int.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_gps_raw_int::new);
        add(com.MAVLink.common.msg_attitude.MAVLINK_MSG_ID_ATTITUDE, com.MAVLink.common.msg_attitude.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_attitude::new);
        add(com.MAVLink.common.msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT, com.MAVLink.common.msg_global_position_int.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_global_position_int::new);
        add(com.MAVLink.common.msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM, com.MAVLink.common.msg_mission_item.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_item::new);
        add(com.MAVLink.common.msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST, com.MAVLink.common.msg_mission_request.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_request::new);
        add(com.MAVLink.common.msg_mission_request_list.MAVLINK_MSG_ID_MISSION_REQUEST_LIST, com.MAVLink.common.msg_mission_request_list.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_request_list::new);
        add(com.MAVLink.common.msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT, com.MAVLink.common.msg_mission_count.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_count::new);
        add(com.MAVLink.common.msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK, com.MAVLink.common.msg_mission_ack.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_ack::new);
        add(com.MAVLink.common.msg_mission_request_int.MAVLINK_MSG_ID_MISSION_REQUEST_INT, com.MAVLink.common.msg_mission_request_int.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_request_int::new);
        add(com.MAVLink.common.msg_rc_channels.MAVLINK_MSG_ID_RC_CHANNELS, com.MAVLink.common.msg_rc_channels.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_rc_channels::new);
        add(com.MAVLink.common.msg_request_data_stream.MAVLINK_MSG_ID_REQUEST_DATA_STREAM, com.MAVLink.common.msg_request_data_stream.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_request_data_stream::new);
        add(com.MAVLink.common.msg_rc_channels_override.MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE, com.MAVLink.common.msg_rc_channels_override.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_rc_channels_override::new);
        add(com.MAVLink.common.msg_mission_item_int.MAVLINK_MSG_ID_MISSION_ITEM_INT, com.MAVLink.common.msg_mission_item_int.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_mission_item_int::new);
        add(com.MAVLink.common.msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD, com.MAVLink.common.msg_vfr_hud.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_vfr_hud::new);
        add(com.MAVLink.common.msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG, com.MAVLink.common.msg_command_long.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_command_long::new);
        add(com.MAVLink.common.msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK, com.MAVLink.common.msg_command_ack.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_command_ack::new);
        add(com.MAVLink.common.msg_radio_status.MAVLINK_MSG_ID_RADIO_STATUS, com.MAVLink.common.msg_radio_status.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_radio_status::new);
        add(com.MAVLink.common.msg_log_request_list.MAVLINK_MSG_ID_LOG_REQUEST_LIST, com.MAVLink.common.msg_log_request_list.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_log_request_list::new);
        add(com.MAVLink.common.msg_log_entry.MAVLINK_MSG_ID_LOG_ENTRY, com.MAVLink.common.msg_log_entry.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_log_entry::new);
        add(com.MAVLink.common.msg_log_request_data.MAVLINK_MSG_ID_LOG_REQUEST_DATA, com.MAVLink.common.msg_log_request_data.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_log_request_data::new);
        add(com.MAVLink.common.msg_log_data.MAVLINK_MSG_ID_LOG_DATA, com.MAVLink.common.msg_log_data.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_log_data::new);
        add(com.MAVLink.common.msg_log_erase.MAVLINK_MSG_ID_LOG_ERASE, com.MAVLink.common.msg_log_erase.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_log_erase::new);
        add(com.MAVLink.common.msg_serial_control.MAVLINK_MSG_ID_SERIAL_CONTROL, com.MAVLink.common.msg_serial_control.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_serial_control::new);
        add(com.MAVLink.common.msg_autopilot_version.MAVLINK_MSG_ID_AUTOPILOT_VERSION, com.MAVLink.common.msg_autopilot_version.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_autopilot_version::new);
        add(com.MAVLink.ardupilotmega.msg_ekf_status_report.MAVLINK_MSG_ID_EKF_STATUS_REPORT, com.MAVLink.ardupilotmega.msg_ekf_status_report.MAVLINK_CRC_EXTRA, com.MAVLink.ardupilotmega.msg_ekf_status_report::new);
        add(com.MAVLink.common.msg_gps_rtcm_data.MAVLINK_MSG_ID_GPS_RTCM_DATA, com.MAVLink.common.msg_gps_rtcm_data.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_gps_rtcm_data::new);
        add(com.MAVLink.common.msg_home_position.MAVLINK_MSG_ID_HOME_POSITION, com.MAVLink.common.msg_home_position.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_home_position::new);
        add(com.MAVLink.common.msg_statustext.MAVLINK_MSG_ID_STATUSTEXT, com.MAVLink.common.msg_statustext.MAVLINK_CRC_EXTRA, com.MAVLink.common.msg_statustext::new);
    }

    /** CRC_EXTRA for a msgid, or -1 if unknown. */
    public static int crcExtra(int msgid) {
        Integer e = CRC_EXTRAS.get(msgid);
        return e == null ? -1 : e;
    }

    /** A fresh, zeroed message for a msgid, or null if unknown. */
    public static MAVLinkMessage create(int msgid) {
        Supplier<MAVLinkMessage> f = FACTORIES.get(msgid);
        return f == null ? null : f.get();
    }

    /** All known msgids (sorted). */
    public static int[] knownIds() {
        return CRC_EXTRAS.keySet().stream().mapToInt(Integer::intValue).sorted().toArray();
    }
}

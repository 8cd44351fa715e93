/*
 * Typed access to the app's settings, one key constant and getter or setter pair per setting.
 * Every getter reads through with a default when the key is absent. Every setter saves with
 * apply(), which updates memory at once and writes to disk later. Object settings are stored as
 * Gson JSON strings and parsed again on each read. Enum settings are stored as constant names and
 * read back with valueOf.
 */
package org.britevel.android.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;

import org.britevel.android.enums.H16VideoTypeEnum;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.enums.SupportCameraEnum;
import org.britevel.android.model.QXInfo;
import org.britevel.android.model.SelectConnectCfg;
import org.britevel.android.utils.Utils;

/**
 * The app's settings, kept in the default shared preferences file. Objects are stored as JSON.
 */
public class BriteVelPrefs {

    public static final String PREF_SELECT_DEVICE = "pref_select_device";
    public static final String PREF_CONNECTION_PARAMETER_TYPE = "pref_connection_parameter_type";
    public static final String PREF_CONNECTION_HOST = "pref_connection_host";
    public static final String PREF_UDP_SERVER_PORT = "pref_udp_server_port";
    public static final String PREF_OPEN_SOURCE_DRONE = "pref_open_source_drone";
    public static final String PREF_SUPPORT_CAMERA = "pref_support_camera";
    public static final String PREF_SELECT_CONNECT_CFG = "pref_select_connect_cfg";
    public static final String PREF_BLUETOOTH_DEVICE_ADDRESS = "pref_bluetooth_device_address";
    public static final String PREF_BLUETOOTH_RTK_ADDRESS = "pref_bluetooth_rtk_address";
    public static final String PREF_BLUETOOTH_RTK_NAME = "pref_bluetooth_rtk_name";
    public static final String PREF_ENABLE_GPS_RTK = "pref_enable_gps_rtk";
    public static final String PREF_QX_INFO = "pref_qx_info";
    public static final String PREF_SAVED_APP_VERSION_CODE = "pref_saved_app_version_code";
    public static final String PREF_VOICE_REPORT_TEXT = "pref_voice_report_text";
    public static final String PREF_VOICE_REPORT_LANG = "pref_voice_report_lang";
    public static final String PREF_AUDIO_QUALITY = "pref_audio_quality";
    public static final String PREF_SHOW_SIGHT_VIEW = "pref_show_sight_view";
    public static final String PREF_SHOW_SUPPORT_LINE_VIEW = "pref_show_support_line_view";
    public static final String PREF_INPUT_WAYPOINT_LAT_LONG = "pref_input_waypoint_lat_long";
    public static final String PREF_TERRAIN_POINT = "pref_terrain_point";
    public static final String PREF_FLY_TRACK_TOLERANCE = "pref_fly_track_tolerance";
    public static final String PREF_FLY_TRACK_ADD = "pref_fly_track_add";
    public static final String PREF_RETURN_TO_ME = "pref_enable_return_to_me";
    public static final String PREF_UI_GPS_HDOP = "pref_ui_gps_hdop";
    public static final String PREF_ENABLE_HARDWARE_DECODE = "pref_enable_hardware_decode";
    public static final String PREF_SELECT_VIDEO_TYPE = "pref_select_video_type";
    public static final String PREF_H16_VIDEO_PATH = "pref_h16_video_path";
    public static final String PREF_H16_OTHER_VIDEO_PATH = "pref_h16_other_video_path";
    public static final String PREF_RTSP_RTMP_URL = "pref_rtsp_rtmp_url";
    public static final String PREF_VEHICLE_HISTORY_SESSION_ID = "pref_vehicle_history_session_id";

    public static final int DEFAULT_UDP_SERVER_PORT = 14550;

    private static final Gson GSON = new Gson();

    /**
     * Public, so callers can read or listen on the same file directly.
     */
    public final SharedPreferences prefs;

    /**
     * Each call builds a new wrapper. They all share the same underlying preferences because they
     * use the same file name. The application context keeps an activity from being held.
     */
    public static BriteVelPrefs getInstance(Context context) {
        return new BriteVelPrefs(context.getApplicationContext());
    }

    private BriteVelPrefs(Context context) {
        // The package name plus "_preferences" is the name the platform's default preferences file
        // uses, so settings screens and this class see the same values.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // ---- device and drone link

    public SelectDeviceEnum getSelectDevice() {
        // valueOf throws IllegalArgumentException if the stored name matches no constant. NONE is
        // the default before any choice.
        return SelectDeviceEnum.valueOf(prefs.getString(PREF_SELECT_DEVICE, SelectDeviceEnum.NONE.name()));
    }

    public void setSelectDevice(SelectDeviceEnum selectDevice) {
        prefs.edit().putString(PREF_SELECT_DEVICE, selectDevice.name()).apply();
    }

    /**
     * The drone link type, one of ConnectionType's TYPE_ values; UDP when none is stored.
     */
    public int getConnectionParameterType() {
        // A stored value is returned as is, without checking it against ConnectionType.
        return prefs.getInt(PREF_CONNECTION_PARAMETER_TYPE, ConnectionType.TYPE_UDP);
    }

    public void setConnectionParameterType(int type) {
        prefs.edit().putInt(PREF_CONNECTION_PARAMETER_TYPE, type).apply();
    }

    /**
     * Host the drone link talks to; null leaves the link's own default.
     */
    public String getConnectionHost() {
        return prefs.getString(PREF_CONNECTION_HOST, null);
    }

    public int getUdpServerPort() {
        // 14550 is used until another port is stored.
        return prefs.getInt(PREF_UDP_SERVER_PORT, DEFAULT_UDP_SERVER_PORT);
    }

    public boolean getOpenSourceDrone() {
        return prefs.getBoolean(PREF_OPEN_SOURCE_DRONE, false);
    }

    public void setOpenSourceDrone(boolean openSource) {
        prefs.edit().putBoolean(PREF_OPEN_SOURCE_DRONE, openSource).apply();
    }

    public void setSupportCamera(SupportCameraEnum supportCamera) {
        prefs.edit().putString(PREF_SUPPORT_CAMERA, supportCamera.name()).apply();
    }

    /**
     * The saved choice of the device picker; before any, the selected device with its defaults.
     */
    public SelectConnectCfg getSelectConnectCfg() {
        // A saved choice always wins over the separate device and open-source keys, even if those
        // changed later.
        String json = prefs.getString(PREF_SELECT_CONNECT_CFG, null);
        if (json != null) {
            return GSON.fromJson(json, SelectConnectCfg.class);
        }
        SelectDeviceEnum device = getSelectDevice();
        // This fallback is built fresh on each call and is not saved, so the camera comes from the
        // device's default until setSelectConnectCfg runs.
        return new SelectConnectCfg(device, getOpenSourceDrone(), device.getDefaultCameraEnum());
    }

    /**
     * isChildSuccess: the choice was confirmed on a device page, so the device and the drone link
     * it sets are stored too.
     */
    public void setSelectConnectCfg(SelectConnectCfg cfg, boolean isChildSuccess) {
        // One editor carries all the keys, so the config and, when confirmed, the device,
        // open-source flag and link type are applied together.
        SharedPreferences.Editor editor = prefs.edit().putString(PREF_SELECT_CONNECT_CFG, GSON.toJson(cfg));
        if (isChildSuccess) {
            editor.putString(PREF_SELECT_DEVICE, cfg.deviceEnum.name())
                    .putBoolean(PREF_OPEN_SOURCE_DRONE, cfg.openSource)
                    .putInt(PREF_CONNECTION_PARAMETER_TYPE, cfg.getConnectionParameterType());
        }
        // apply() makes the new values visible to the next read right away, before the disk write
        // finishes.
        editor.apply();
    }

    // ---- Bluetooth and RTK

    public String getBluetoothDeviceAddress() {
        return prefs.getString(PREF_BLUETOOTH_DEVICE_ADDRESS, null);
    }

    public void setBluetoothDeviceAddress(String address) {
        prefs.edit().putString(PREF_BLUETOOTH_DEVICE_ADDRESS, address).apply();
    }

    public String getBluetoothRTKAddress() {
        return prefs.getString(PREF_BLUETOOTH_RTK_ADDRESS, null);
    }

    public String getBluetoothRTKName() {
        return prefs.getString(PREF_BLUETOOTH_RTK_NAME, null);
    }

    public boolean enableGpsRTK() {
        return prefs.getBoolean(PREF_ENABLE_GPS_RTK, false);
    }

    public QXInfo getQXInfo() {
        // With nothing stored, Gson is given a null string and returns null. Callers must handle a
        // missing value.
        return GSON.fromJson(prefs.getString(PREF_QX_INFO, null), QXInfo.class);
    }

    public void setQXInfo(QXInfo info) {
        prefs.edit().putString(PREF_QX_INFO, GSON.toJson(info)).apply();
    }

    // ---- app version

    public int getSavedAppVersionCode() {
        return prefs.getInt(PREF_SAVED_APP_VERSION_CODE, 0);
    }

    public void updateSavedAppVersionCode(Context context) {
        // Stores the version currently installed, which is 0 if the package cannot be read.
        // Comparing this against getSavedAppVersionCode shows whether the app changed since the
        // last save.
        prefs.edit().putInt(PREF_SAVED_APP_VERSION_CODE, Utils.getAppVersionCode(context)).apply();
    }

    // ---- voice and loudspeaker

    public String getVoiceReportText() {
        // The empty string, not null, means no text is set.
        return prefs.getString(PREF_VOICE_REPORT_TEXT, "");
    }

    public void setVoiceReportText(String text) {
        prefs.edit().putString(PREF_VOICE_REPORT_TEXT, text).apply();
    }

    /**
     * true: Chinese, false: English.
     */
    public boolean getVoiceReportLang() {
        return prefs.getBoolean(PREF_VOICE_REPORT_LANG, false);
    }

    public void setVoiceReportLang(boolean chinese) {
        prefs.edit().putBoolean(PREF_VOICE_REPORT_LANG, chinese).apply();
    }

    /**
     * AudioQualityEnum.AUDIO_QUALITY_SQ (0, the default) or AUDIO_QUALITY_HQ (1).
     */
    public int getAudioQuality() {
        return prefs.getInt(PREF_AUDIO_QUALITY, 0);
    }

    public void setAudioQuality(int audioQuality) {
        prefs.edit().putInt(PREF_AUDIO_QUALITY, audioQuality).apply();
    }

    // ---- FPV overlay

    public boolean getShowSightViewState() {
        return prefs.getBoolean(PREF_SHOW_SIGHT_VIEW, false);
    }

    public void setShowSightViewState(boolean show) {
        prefs.edit().putBoolean(PREF_SHOW_SIGHT_VIEW, show).apply();
    }

    public boolean getShowSupportLineViewState() {
        return prefs.getBoolean(PREF_SHOW_SUPPORT_LINE_VIEW, false);
    }

    public void setShowSupportLineViewState(boolean show) {
        prefs.edit().putBoolean(PREF_SHOW_SUPPORT_LINE_VIEW, show).apply();
    }

    // ---- mission

    public LatLong getInputWaypointLatLong() {
        // The default is the JSON of (0, 0), so before any save this returns a LatLong at 0, 0
        // instead of null.
        return GSON.fromJson(prefs.getString(PREF_INPUT_WAYPOINT_LAT_LONG, GSON.toJson(new LatLong(0, 0))), LatLong.class);
    }

    public void setInputWaypointLatLong(LatLong latLong) {
        prefs.edit().putString(PREF_INPUT_WAYPOINT_LAT_LONG, GSON.toJson(latLong)).apply();
    }

    public void saveTerrainPoint(TerrainPoint terrainPoint) {
        // The terrain point is kept as JSON.
        prefs.edit().putString(PREF_TERRAIN_POINT, GSON.toJson(terrainPoint)).apply();
    }

    public void setFlyTrackTolerance(int tolerance) {
        prefs.edit().putInt(PREF_FLY_TRACK_TOLERANCE, tolerance).apply();
    }

    public void enableFlyTrackAdd(boolean enable) {
        prefs.edit().putBoolean(PREF_FLY_TRACK_ADD, enable).apply();
    }

    // ---- action bar

    public boolean isReturnToMeEnabled() {
        return prefs.getBoolean(PREF_RETURN_TO_ME, false);
    }

    public boolean shouldGpsHdopBeDisplayed() {
        return prefs.getBoolean(PREF_UI_GPS_HDOP, false);
    }

    // ---- video

    public boolean enableHardware() {
        // Hardware decoding is on until turned off, unlike the other flags here, which default to
        // false.
        return prefs.getBoolean(PREF_ENABLE_HARDWARE_DECODE, true);
    }

    public H16VideoTypeEnum getSelectVideoType() {
        // Same valueOf rule as the device: an unknown stored name throws. DEFAULT is used when
        // nothing is stored.
        return H16VideoTypeEnum.valueOf(prefs.getString(PREF_SELECT_VIDEO_TYPE, H16VideoTypeEnum.DEFAULT.name()));
    }

    public String getH16VideoPath() {
        // Both video paths default to the empty string, not null.
        return prefs.getString(PREF_H16_VIDEO_PATH, "");
    }

    public String getH16OtherVideoPath() {
        return prefs.getString(PREF_H16_OTHER_VIDEO_PATH, "");
    }

    /**
     * "rtspUrl&rtmpUrl", or null when none is set.
     */
    public String getRtspRtmpUrl() {
        // The two addresses share one string, joined by "&"; the caller splits them.
        return prefs.getString(PREF_RTSP_RTMP_URL, null);
    }

    // ---- flight-log playback

    public String getVehicleHistorySessionId() {
        // Null until a session id has been saved.
        return prefs.getString(PREF_VEHICLE_HISTORY_SESSION_ID, null);
    }

    public void saveVehicleHistorySessionId(String sessionId) {
        prefs.edit().putString(PREF_VEHICLE_HISTORY_SESSION_ID, sessionId).apply();
    }
}

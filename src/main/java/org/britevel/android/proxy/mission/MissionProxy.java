/*
 * Holds the one shared mission of the editor as an ordered list of item proxies plus a selection
 * list, and tells registered listeners after each change. The methods that add, replace, remove,
 * clear or select end by calling notifyMissionUpdate, so listeners see the finished state.
 * toMissionImpl turns the items into the vehicle's form, and the file writer packs that form into
 * tab-separated rows. The reader parses those rows back through toMissionItem and swaps them in
 * only after the whole file has parsed.
 */
package org.britevel.android.proxy.mission;

import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.MAVLink.common.msg_mission_item;
import com.MAVLink.enums.MAV_CMD;
import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.command.CameraTrigger;
import com.raltatix.services.android.lib.drone.mission.item.command.ChangeSpeed;
import com.raltatix.services.android.lib.drone.mission.item.command.DoJump;
import com.raltatix.services.android.lib.drone.mission.item.command.ReturnToLaunch;
import com.raltatix.services.android.lib.drone.mission.item.command.SetServo;
import com.raltatix.services.android.lib.drone.mission.item.command.Takeoff;
import com.raltatix.services.android.lib.drone.mission.item.command.YawCondition;
import com.raltatix.services.android.lib.drone.mission.item.spatial.BaseSpatialItem;
import com.raltatix.services.android.lib.drone.mission.item.spatial.Land;
import com.raltatix.services.android.lib.drone.mission.item.spatial.RegionOfInterest;
import com.raltatix.services.android.lib.drone.mission.item.spatial.SplineWaypoint;
import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;
import com.raltatix.services.android.lib.drone.mission.item.spatial.Waypoint;

import org.britevel.android.proxy.mission.item.MissionItemProxy;
import org.britevel.services.android.impl.core.mission.MissionImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The mission being edited: its items in order, the selected ones, and its waypoint files
 * ("QGC WPL 110" text in the Waypoints folder).
 */
public class MissionProxy {

    /** Told after every change of the mission. */
    public interface OnMissionUpdateListener {
        void onMissionUpdate(MissionProxy missionProxy);
    }

    private static final String WPL_HEADER = "QGC WPL 110";
    private static MissionProxy instance;

    private final List<MissionItemProxy> items = new ArrayList<>();
    /**
     * Holds proxies that are also in items; removeItem, replace, clear and the file reader update
     * it together with items, so it does not keep proxies that were dropped.
     */
    private final List<MissionItemProxy> selection = new ArrayList<>();
    private final List<OnMissionUpdateListener> listeners = new ArrayList<>();
    /**
     * Used by getLastAltitude when no item has a coordinate, so the first waypoint of an empty
     * mission gets 20.
     */
    private double defaultAltitude = 20;

    /** The one mission the editor and its cards share. */
    public static synchronized MissionProxy getInstance() {
        // Being synchronized, concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new MissionProxy();
        }
        return instance;
    }

    public void addListener(OnMissionUpdateListener listener) {
        // A listener added twice is stored once, so it is told once per update.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(OnMissionUpdateListener listener) {
        listeners.remove(listener);
    }

    public void notifyMissionUpdate() {
        // Loops over a copy, so a listener can add or remove listeners inside its callback without
        // a ConcurrentModificationException.
        for (OnMissionUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onMissionUpdate(this);
        }
    }

    /**
     * This is the live list; a change made through it directly does not notify listeners.
     */
    public List<MissionItemProxy> getItems() {
        return items;
    }

    public MissionItemProxy addMissionItem(MissionItem item) {
        final MissionItemProxy proxy = new MissionItemProxy(this, item);
        items.add(proxy);
        notifyMissionUpdate();
        return proxy;
    }

    /** Adds a waypoint at the coordinate, at the altitude of the last spatial item. */
    public MissionItemProxy addWaypoint(LatLong coord) {
        final Waypoint waypoint = new Waypoint();
        // Example: if the last item with a coordinate sits at altitude 35, the new waypoint gets
        // that latitude and longitude at 35.
        waypoint.setCoordinate(new LatLongAlt(coord.getLatitude(), coord.getLongitude(), getLastAltitude()));
        return addMissionItem(waypoint);
    }

    private double getLastAltitude() {
        // Walks backward so the latest spatial item wins; commands and spatial items without a
        // coordinate are skipped.
        for (int i = items.size() - 1; i >= 0; i--) {
            final MissionItem item = items.get(i).getMissionItem();
            if (item instanceof BaseSpatialItem && ((BaseSpatialItem) item).getCoordinate() != null) {
                return ((BaseSpatialItem) item).getCoordinate().getAltitude();
            }
        }
        return defaultAltitude;
    }

    public void removeItem(MissionItemProxy item) {
        items.remove(item);
        // Also taken out of the selection, so a removed proxy no longer counts as selected.
        selection.remove(item);
        notifyMissionUpdate();
    }

    /**
     * Puts the new item in the old one's place (a type change in a card); a spatial item keeps
     * the old item's position. The new proxy takes over the old one's selection.
     */
    public MissionItemProxy replace(MissionItemProxy oldItem, MissionItem newItem) {
        final int index = items.indexOf(oldItem);
        // An item that is not in this mission is ignored, and no update is sent.
        if (index == -1) return null;
        final MissionItem old = oldItem.getMissionItem();
        // The coordinate carries over only when both items are spatial; turning a waypoint into a
        // land keeps its spot, while turning it into a takeoff leaves no coordinate.
        if (newItem instanceof BaseSpatialItem && old instanceof BaseSpatialItem) {
            ((BaseSpatialItem) newItem).setCoordinate(((BaseSpatialItem) old).getCoordinate());
        }
        // A new proxy is needed because a proxy's item is final.
        final MissionItemProxy proxy = new MissionItemProxy(this, newItem);
        items.set(index, proxy);
        final int selIndex = selection.indexOf(oldItem);
        // Puts the new proxy in the old one's selection slot, so the card stays on the replaced
        // item.
        if (selIndex != -1) selection.set(selIndex, proxy);
        notifyMissionUpdate();
        return proxy;
    }

    public void clear() {
        items.clear();
        selection.clear();
        notifyMissionUpdate();
    }

    public List<MissionItemProxy> getSelection() {
        return selection;
    }

    public boolean selectionContains(MissionItemProxy item) {
        return selection.contains(item);
    }

    public void setSelection(MissionItemProxy item) {
        selection.clear();
        if (item != null) selection.add(item);
        notifyMissionUpdate();
    }

    /** Item numbers as the mission counts them: 1 for the first item. */
    public int getOrderFrom1(MissionItemProxy item) {
        // Example: the third item gives 3, and an item not in the mission gives 0, because indexOf
        // returns -1.
        return items.indexOf(item) + 1;
    }

    public int getFirstWaypoint() {
        // Counts from 1 like getOrderFrom1; an empty mission gives 0 both here and in
        // getEndWaypoint.
        return items.isEmpty() ? 0 : 1;
    }

    public int getEndWaypoint() {
        return items.size();
    }

    /** True when the mission starts with a takeoff and ends with a land or return to launch. */
    public boolean hasTakeoffAndLandOrRTL() {
        // A single item can't be both the takeoff and the landing, so fewer than two items is
        // false.
        if (items.size() < 2) return false;
        final MissionItem first = items.get(0).getMissionItem();
        final MissionItem last = items.get(items.size() - 1).getMissionItem();
        return first instanceof Takeoff && (last instanceof Land || last instanceof ReturnToLaunch);
    }

    /** The mission in the vehicle's form. */
    public MissionImpl toMissionImpl() {
        final MissionImpl mission = new MissionImpl();
        for (MissionItemProxy item : items) {
            mission.getItems().add(item.getMissionItem().toMissionItemImpl(mission));
        }
        return mission;
    }

    /**
     * Writes the mission to the Waypoints folder under the name (a dated name for null).
     * Returns the file, or null when it could not be written.
     */
    public File writeMissionToFile(String filename) {
        if (filename == null || filename.isEmpty()) {
            // Null or empty becomes mission_ followed by the local date and time in digits, joined
            // by an underscore.
            filename = "mission_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        }
        // "survey" becomes "survey.txt", and "survey.txt" stays as it is.
        if (!filename.endsWith(".txt")) filename += ".txt";
        final File dir = new File(DirectoryPath.getWaypointsPath());
        dir.mkdirs();
        final File file = new File(dir, filename);
        try (Writer out = new FileWriter(file)) {
            out.write(WPL_HEADER + "\n");
            // Line 0 is the home position, which the vehicle fills in.
            out.write("0\t1\t0\t16\t0\t0\t0\t0\t0\t0\t0\t1\n");
            // Each packed item becomes one row of twelve tab-separated fields: seq, 0, frame,
            // command, four params, then latitude and longitude with eight decimals, altitude and
            // autocontinue.
            for (msg_mission_item m : toMissionImpl().packMissionItems()) {
                out.write(String.format(Locale.US, "%d\t%d\t%d\t%d\t%s\t%s\t%s\t%s\t%.8f\t%.8f\t%s\t%d\n",
                        m.seq, 0, m.frame, m.command, m.param1, m.param2, m.param3, m.param4,
                        m.x, m.y, m.z, m.autocontinue));
            }
            // try-with-resources closes the writer before the caller gets the file.
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the mission with the items of a waypoint file. Returns false (and keeps the
     * mission) when the file is not a waypoint file.
     */
    public boolean readMissionFromFile(File file) {
        final List<MissionItem> read = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line = in.readLine();
            // After trimming, the first line must start with "QGC WPL"; otherwise the method
            // returns false before anything changes.
            if (line == null || !line.trim().startsWith("QGC WPL")) return false;
            while ((line = in.readLine()) != null) {
                // Splits on any run of whitespace, so rows with tabs or spaces both parse.
                final String[] f = line.trim().split("\\s+");
                if (f.length < 12) continue;
                // The row with sequence 0 is the home row, not a mission item.
                if (Integer.parseInt(f[0]) == 0) continue;
                // Reads frame from f[2], command from f[3], param1, param2 and param4 from f[4],
                // f[5] and f[7], and latitude, longitude and altitude from f[8] to f[10]; param3
                // in f[6] is not used.
                final MissionItem item = toMissionItem(Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                        Float.parseFloat(f[4]), Float.parseFloat(f[5]), Float.parseFloat(f[7]),
                        new LatLongAlt(Double.parseDouble(f[8]), Double.parseDouble(f[9]), Double.parseDouble(f[10])));
                // Unknown commands give null and are dropped, so the items after them move up.
                if (item != null) read.add(item);
            }
        } catch (IOException | NumberFormatException e) {
            // One bad number anywhere stops the whole read, and the current mission stays
            // untouched.
            return false;
        }
        // Reached only after every row parsed, so the mission is swapped in a single step.
        items.clear();
        selection.clear();
        for (MissionItem item : read) {
            items.add(new MissionItemProxy(this, item));
        }
        notifyMissionUpdate();
        return true;
    }

    private static MissionItem toMissionItem(int frame, int command, float p1, float p2, float p4, LatLongAlt coord) {
        switch (command) {
            case MAV_CMD.MAV_CMD_NAV_WAYPOINT:
                // Frame 10 yields a TerrainPoint set to follow terrain; any other frame gives a
                // plain Waypoint.
                final BaseSpatialItem wp = frame == 10 ? new TerrainPoint() : new Waypoint();
                if (wp instanceof TerrainPoint) ((TerrainPoint) wp).setFollowTerrain(true);
                wp.setCoordinate(coord);
                return wp;
            case 82:
                final SplineWaypoint spline = new SplineWaypoint();
                spline.setCoordinate(coord);
                return spline;
            case MAV_CMD.MAV_CMD_NAV_LAND:
                final Land land = new Land();
                land.setCoordinate(coord);
                return land;
            case 201:
                final RegionOfInterest roi = new RegionOfInterest();
                roi.setCoordinate(coord);
                return roi;
            case MAV_CMD.MAV_CMD_NAV_RETURN_TO_LAUNCH:
                return new ReturnToLaunch();
            case MAV_CMD.MAV_CMD_NAV_TAKEOFF:
                final Takeoff takeoff = new Takeoff();
                takeoff.setTakeoffPitch(p1);
                // A takeoff keeps only the altitude of the row's coordinate.
                takeoff.setTakeoffAltitude(coord.getAltitude());
                return takeoff;
            case MAV_CMD.MAV_CMD_DO_CHANGE_SPEED:
                final ChangeSpeed speed = new ChangeSpeed();
                speed.setSpeed(p2);
                return speed;
            case MAV_CMD.MAV_CMD_DO_SET_CAM_TRIGG_DIST:
                final CameraTrigger trigger = new CameraTrigger();
                trigger.setTriggerDistance(p1);
                return trigger;
            case MAV_CMD.MAV_CMD_DO_SET_SERVO:
                final SetServo servo = new SetServo();
                // The item stores param1 minus 8, so a row with 9 gives channel 1.
                servo.setChannelPlus((int) p1 - 8);
                servo.setPwm((int) p2);
                return servo;
            case MAV_CMD.MAV_CMD_CONDITION_YAW:
                final YawCondition yaw = new YawCondition();
                yaw.setAngle(p1);
                // Any non-zero param4 marks the yaw as relative.
                yaw.setRelative(p4 != 0);
                return yaw;
            case MAV_CMD.MAV_CMD_DO_JUMP:
                final DoJump jump = new DoJump();
                // Casts truncate, so 3.7 becomes 3.
                jump.setWaypoint((int) p1);
                jump.setRepeatCount((int) p2);
                return jump;
            default:
                return null;
        }
    }
}

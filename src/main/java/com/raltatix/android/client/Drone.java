package com.raltatix.android.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.complex.Survey;

import com.raltatix.services.android.lib.drone.connection.ConnectionParameter;

import org.britevel.services.android.impl.core.drone.MavLinkDrone;
import org.britevel.services.android.impl.core.mission.survey.GroundSurveyImpl;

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

    /** Told on the main thread when complex items have their points built. */
    public interface OnMissionItemsBuiltCallback {
        void onMissionItemsBuilt(MissionItem.ComplexItem[] complexItems);
    }

    /**
     * Builds the points of complex items (a fly track's simplified track, a survey's grid) on a
     * background thread, then calls back on the main thread.
     */
    public void buildMissionItemsAsync(final MissionItem.ComplexItem[] items,
                                       final OnMissionItemsBuiltCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            for (MissionItem.ComplexItem item : items) {
                if (item instanceof FlyTrack) {
                    ((FlyTrack) item).initBounds();
                } else if (item instanceof Survey) {
                    final Survey survey = (Survey) item;
                    survey.setGridPoints(new GroundSurveyImpl(null, survey.getPolygonPoints(),
                            survey.isStartCameraBeforeFirstWaypoint(), survey.getSurveyDetail()).getGridPoints());
                }
            }
            if (callback != null) {
                mainHandler.post(() -> callback.onMissionItemsBuilt(items));
            }
        }, "BuildMissionItems").start();
    }
}

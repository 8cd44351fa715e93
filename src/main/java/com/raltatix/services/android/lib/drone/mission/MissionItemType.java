/*
 * Lists every kind of mission item the editor offers, pairing each with a display label and a
 * factory. Each constant overrides newInstance in its own body to build a fresh item with that
 * kind's default settings. Callers pick a type from the spinner and call newInstance to get an
 * editable item. Each item reports its type back through getType. MissionItem stores the type in
 * parcels by ordinal, so the declaration order of the constants is part of that parcel format.
 */
package com.raltatix.services.android.lib.drone.mission;

import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.command.CameraTrigger;
import com.raltatix.services.android.lib.drone.mission.item.command.ChangeSpeed;
import com.raltatix.services.android.lib.drone.mission.item.command.DoJump;
import com.raltatix.services.android.lib.drone.mission.item.command.EpmGripper;
import com.raltatix.services.android.lib.drone.mission.item.command.ResetROI;
import com.raltatix.services.android.lib.drone.mission.item.command.ReturnToLaunch;
import com.raltatix.services.android.lib.drone.mission.item.command.SetServo;
import com.raltatix.services.android.lib.drone.mission.item.command.Takeoff;
import com.raltatix.services.android.lib.drone.mission.item.command.YawCondition;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.complex.GroundSurvey;
import com.raltatix.services.android.lib.drone.mission.item.delivery.ReturnDelivery;
import com.raltatix.services.android.lib.drone.mission.item.delivery.TempLandDelivery;
import com.raltatix.services.android.lib.drone.mission.item.spatial.Circle;
import com.raltatix.services.android.lib.drone.mission.item.spatial.Land;
import com.raltatix.services.android.lib.drone.mission.item.spatial.RegionOfInterest;
import com.raltatix.services.android.lib.drone.mission.item.spatial.SplineWaypoint;
import com.raltatix.services.android.lib.drone.mission.item.spatial.StructureScanner;
import com.raltatix.services.android.lib.drone.mission.item.spatial.TerrainPoint;
import com.raltatix.services.android.lib.drone.mission.item.spatial.Waypoint;

/**
 * The kinds of mission item. Each creates a new item of its kind; toString gives the label shown
 * in the type spinner.
 */
public enum MissionItemType {

    /**
     * Because each constant has a body, its getClass() is an anonymous subclass; compare constants
     * with == or use getDeclaringClass() when the enum type itself is needed.
     */
    WAYPOINT("Waypoint") {
        @Override
        public MissionItem newInstance() {
            return new Waypoint();
        }
    },
    SPLINE_WAYPOINT("Spline Waypoint") {
        @Override
        public MissionItem newInstance() {
            return new SplineWaypoint();
        }
    },
    TERRAIN_POINT("Terrain Point") {
        @Override
        public MissionItem newInstance() {
            return new TerrainPoint();
        }
    },
    TAKEOFF("Takeoff") {
        @Override
        public MissionItem newInstance() {
            return new Takeoff();
        }
    },
    CHANGE_SPEED("Change Speed") {
        @Override
        public MissionItem newInstance() {
            return new ChangeSpeed();
        }
    },
    CAMERA_TRIGGER("Camera Trigger") {
        @Override
        public MissionItem newInstance() {
            return new CameraTrigger();
        }
    },
    /**
     * The label here is shorter than the constant name, and valueOf needs the name: valueOf("EPM")
     * throws IllegalArgumentException while valueOf("EPM_GRIPPER") works.
     */
    EPM_GRIPPER("EPM") {
        @Override
        public MissionItem newInstance() {
            return new EpmGripper();
        }
    },
    RETURN_TO_LAUNCH("Return to Launch") {
        @Override
        public MissionItem newInstance() {
            return new ReturnToLaunch();
        }
    },
    LAND("Land") {
        @Override
        public MissionItem newInstance() {
            return new Land();
        }
    },
    CIRCLE("Circle") {
        @Override
        public MissionItem newInstance() {
            return new Circle();
        }
    },
    REGION_OF_INTEREST("Region of Interest") {
        @Override
        public MissionItem newInstance() {
            return new RegionOfInterest();
        }
    },
    RESET_ROI("Reset ROI") {
        @Override
        public MissionItem newInstance() {
            return new ResetROI();
        }
    },
    STRUCTURE_SCANNER("Structure Scanner") {
        @Override
        public MissionItem newInstance() {
            return new StructureScanner();
        }
    },
    GROUND_SURVEY("Ground Survey") {
        @Override
        public MissionItem newInstance() {
            return new GroundSurvey();
        }
    },
    FLY_TRACK("Fly Track") {
        @Override
        public MissionItem newInstance() {
            return new FlyTrack();
        }
    },
    SET_SERVO("Set Servo") {
        @Override
        public MissionItem newInstance() {
            return new SetServo();
        }
    },
    YAW_CONDITION("Set Yaw") {
        @Override
        public MissionItem newInstance() {
            return new YawCondition();
        }
    },
    DO_JUMP("Do Jump") {
        @Override
        public MissionItem newInstance() {
            return new DoJump();
        }
    },
    TEMP_LAND_DELIVERY("Temp Land Delivery") {
        @Override
        public MissionItem newInstance() {
            return new TempLandDelivery();
        }
    },
    /**
     * New kinds belong after this last constant. MissionItem reads a parcel's type through
     * values()[ordinal], so inserting a constant earlier shifts the ordinals and makes previously
     * written ordinals resolve to the wrong type.
     */
    RETURN_DELIVERY("Return Delivery") {
        @Override
        public MissionItem newInstance() {
            return new ReturnDelivery();
        }
    };

    /**
     * Readable text set once per constant; getLabel and toString both return this same string.
     */
    private final String label;

    MissionItemType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Every call returns a new object, so the caller owns it and edits to it never reach other
     * items made from the same constant.
     */
    public abstract MissionItem newInstance();

    /**
     * Overridden so that adapters calling toString, such as the type spinner, show the label.
     * name() still gives the constant name, for example CHANGE_SPEED against "Change Speed".
     */
    @Override
    public String toString() {
        return label;
    }
}

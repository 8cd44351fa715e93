/*
 * Turns a Survey of type GROUND_SURVEY into its mission implementation. It adds no fields of its
 * own. Copying, parceling and most of its state come from Survey, and this class only fixes the
 * item type and picks GroundSurveyImpl.
 */
package com.raltatix.services.android.lib.drone.mission.item.complex;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.drone.mission.MissionItemType;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;

import org.britevel.services.android.impl.core.mission.MissionImpl;
import org.britevel.services.android.impl.core.mission.MissionItemImpl;
import org.britevel.services.android.impl.core.mission.survey.GroundSurveyImpl;

public class GroundSurvey extends Survey {

    public GroundSurvey(){
        super(MissionItemType.GROUND_SURVEY);
    }

    public GroundSurvey(Survey other) {
        this();
        // this() sets GROUND_SURVEY first, then Survey's copy brings in the other item's survey
        // settings.
        copy(other);
    }

    public GroundSurvey(GroundSurvey other) {
        // The cast selects the Survey constructor; without it this call would resolve to this same
        // constructor.
        this((Survey) other);
    }

    @Override
    public MissionItemImpl toMissionItemImpl(MissionImpl parent) {
        return new GroundSurveyImpl(parent, getPolygonPoints(), isStartCameraBeforeFirstWaypoint(),
                getSurveyDetail());
    }

    @Override
    public String toString() {
        return "GroundSurvey{" +
                super.toString() +
                '}';
    }

    private GroundSurvey(Parcel src){
        // There are no fields of its own to read, so Survey's Parcel constructor reads the whole
        // item.
        super(src);
    }

    @Override
    public MissionItem clone() {
        // It goes through the copy constructor so the clone stays a GroundSurvey.
        return new GroundSurvey(this);
    }

    public static final Parcelable.Creator<GroundSurvey> CREATOR = new Parcelable.Creator<GroundSurvey>() {
        @Override
        public GroundSurvey createFromParcel(Parcel parcel) {
            return new GroundSurvey(parcel);
        }

        @Override
        public GroundSurvey[] newArray(int i) {
            return new GroundSurvey[i];
        }
    };
}

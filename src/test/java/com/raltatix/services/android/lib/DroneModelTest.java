/*
 * Checks the drone library's value types with no link running: LatLongBounds built from points,
 * Parcel round trips of mission items and TTSMessageEnum lookup by autopilot text. roundTrip
 * writes an item, rewinds the parcel and reads it back through the type's CREATOR, so equality
 * afterwards shows every written field is read back in the same order.
 */
package com.raltatix.services.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatix.services.android.lib.coordinate.LatLong;
import com.raltatix.services.android.lib.coordinate.LatLongAlt;
import com.raltatix.services.android.lib.drone.mission.item.complex.FlyTrack;
import com.raltatix.services.android.lib.drone.mission.item.delivery.Delivery;
import com.raltatix.services.android.lib.drone.mission.item.delivery.ReturnDelivery;
import com.raltatix.services.android.lib.drone.mission.item.delivery.TempLandDelivery;
import com.raltatix.services.android.lib.util.LatLongBounds;

import org.britevel.services.android.impl.core.enums.TTSMessageEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Robolectric supplies the Parcel and the string resources these checks need.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneModelTest {

    @Test
    public void boundsOfPointsContainThemAndCentreBetween() {
        // The corners (10, 20) and (20, 40) give the centre ((10+20)/2, (20+40)/2) = (15, 30);
        // (12, 39) lies inside, and (21, 30) is out because 21 is north of 20.
        LatLongBounds bounds = new LatLongBounds.Builder()
                .include(new LatLong(10, 20)).include(new LatLong(20, 40)).build();
        assertEquals(new LatLong(15, 30), bounds.getCenter());
        assertTrue(bounds.contains(new LatLong(12, 39)));
        assertFalse(bounds.contains(new LatLong(21, 30)));
        // The same rules have to hold when every longitude is negative.
        LatLongBounds west = new LatLongBounds.Builder()
                .include(new LatLong(10, -10)).include(new LatLong(20, -5)).build();
        assertTrue(west.contains(new LatLong(12, -6)));
    }

    @Test
    public void boundsAcrossTheAntimeridianKeepMinBelowMax() {
        // Points at 170 and -170 lie on both sides of the 180° meridian; the test requires only
        // that southwest stays at or below northeast, not a particular span.
        LatLongBounds bounds = new LatLongBounds.Builder()
                .include(new LatLong(0, 170)).include(new LatLong(5, -170)).build();
        assertTrue(bounds.southwest.getLongitude() <= bounds.northeast.getLongitude());
        // getCoordinate clamps to the valid range: 200 gives 180 and -181 gives -180.
        assertEquals(180, LatLongBounds.getCoordinate(200), 0);
        assertEquals(-180, LatLongBounds.getCoordinate(-181), 0);
    }

    @Test
    public void flyTrackSurvivesAParcel() {
        FlyTrack track = new FlyTrack();
        track.setTrackTolerance(7);
        track.setEnableAddTakeOffAndRTL(true);
        track.setRawPoints(Arrays.asList(new LatLongAlt(1, 2, 30), new LatLongAlt(1.001, 2.001, 30)));
        FlyTrack copy = roundTrip(track, FlyTrack.CREATOR);
        // assertNotSame shows the CREATOR built a new object; the getter checks below still catch
        // a field that equals ignores.
        assertNotSame(track, copy);
        assertEquals(track, copy);
        assertEquals(7, copy.getTrackTolerance());
        assertEquals(2, copy.getRawPoints().size());
    }

    @Test
    public void deliveriesSurviveAParcelAndShareTheDeliveryBase() {
        ReturnDelivery back = new ReturnDelivery();
        back.setTakeoffPitch(45);
        TempLandDelivery land = new TempLandDelivery();
        land.setTakeoffPitch(30);
        land.setCoordinate(new LatLongAlt(22.5, 113.9, 40));
        assertEquals(back, roundTrip(back, ReturnDelivery.CREATOR));
        TempLandDelivery landCopy = roundTrip(land, TempLandDelivery.CREATOR);
        assertEquals(land, landCopy);
        // The cast shows that takeoffPitch lives on the shared Delivery base and comes through the
        // subclass's parcel.
        assertEquals(30, ((Delivery) landCopy).getTakeoffPitch(), 0);
    }

    @Test
    public void ttsMessageIsFoundByItsExactAutopilotText() {
        TTSMessageEnum low = TTSMessageEnum.getMessageById("Low battery!");
        assertSame(TTSMessageEnum.MESSAGE_LOW_BATTERY, low);
        assertEquals("Low battery!", RuntimeEnvironment.getApplication().getString(low.getMessageRes()));
        // Lookup is by exact text: the same words without "!" find nothing, and neither does an
        // empty string.
        assertNull(TTSMessageEnum.getMessageById("Low battery"));
        assertNull(TTSMessageEnum.getMessageById(""));
    }

    private static <T extends Parcelable> T roundTrip(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Without rewinding, createFromParcel would read from the end of the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The parcel goes back to the pool, so the copy must not read from it after this.
        parcel.recycle();
        return copy;
    }
}

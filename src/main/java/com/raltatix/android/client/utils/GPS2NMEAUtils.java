package com.raltatix.android.client.utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * NMEA GGA sentences: builds one from the vehicle's GPS and names the fix quality of one.
 */
public class GPS2NMEAUtils {

    private GPS2NMEAUtils() {
    }

    /**
     * The fix quality field of a GGA sentence (index 6) as a label.
     */
    public static String getFixStatus(int ggaQuality) {
        switch (ggaQuality) {
            case 0:
                return "NoFix";
            case 1:
                return "3D";
            case 2:
                return "3D+DGPS";
            case 3:
                return "PPS";
            case 4:
                return "RTKFIXED";
            case 5:
                return "RTKFLOAT";
            case 6:
                return "Estimated";
            case 7:
                return "Manual";
            case 8:
                return "Simulation";
            default:
                return "Unknown";
        }
    }

    /**
     * GGA quality from a MAVLink GPS_FIX_TYPE: no fix 0, 2D/3D 1, DGPS 2, RTK float 5, RTK fixed 4.
     */
    public static int toGgaQuality(int mavFixType) {
        switch (mavFixType) {
            case 2:
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 5;
            case 6:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * "$GPGGA,hhmmss.ss,ddmm.mmmmm,N,dddmm.mmmmm,E,q,ss,hdop,alt,M,0.0,M,,*CS" for the given UTC
     * time, position (degrees), altitude above sea level (m), MAVLink fix type, satellites and
     * hdop (a negative hdop is written as 99.9).
     */
    public static String buildGGA(long timeMillis, double latitude, double longitude, double altitude,
                                  int mavFixType, int satellites, double hdop) {
        final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        utc.setTimeInMillis(timeMillis);
        final String time = String.format(Locale.US, "%02d%02d%02d.%02d", utc.get(Calendar.HOUR_OF_DAY),
                utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), utc.get(Calendar.MILLISECOND) / 10);
        final String body = String.format(Locale.US, "GPGGA,%s,%s,%s,%s,%s,%d,%02d,%.1f,%.1f,M,0.0,M,,",
                time, degreesToNmea(Math.abs(latitude), 2), latitude >= 0 ? "N" : "S",
                degreesToNmea(Math.abs(longitude), 3), longitude >= 0 ? "E" : "W",
                toGgaQuality(mavFixType), Math.max(satellites, 0), hdop < 0 ? 99.9 : hdop, altitude);
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) checksum ^= body.charAt(i);
        return "$" + body + String.format(Locale.US, "*%02X", checksum);
    }

    /** 22.5 degrees → "2230.00000" (degrees padded to the given width, then minutes). */
    private static String degreesToNmea(double degrees, int degreeDigits) {
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60.0;
        if (Math.round(minutes * 100000) >= 6000000) {
            whole++;
            minutes = 0;
        }
        return String.format(Locale.US, "%0" + degreeDigits + "d%08.5f", whole, minutes);
    }
}

// Stand-in (stubs/): Baidu map SDK set-up (com.baidu.mapapi.SDKInitializer); the app draws its maps with osmdroid.
package com.baidu.mapapi;

public class SDKInitializer {

    private static CoordType coordType = CoordType.BD09LL;

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}

/*
 * Stores no-fly-zone records through LitePal and finds the ones near a point by splitting the
 * globe into 2-degree tiles. getNoFlyZoneKey turns a longitude and latitude into one integer tile
 * key. getNoFlyZoneConditions builds a LitePal where clause that matches that tile and its eight
 * neighbours. searchNoFlyZoneDataAsync runs that query in the background and passes the rows to a
 * callback. isMoveMap compares the tile keys of two points. A stored row is found only if its
 * latLngKey holds the key of its own tile.
 */
package org.britevel.android.model;

import com.raltatix.services.android.lib.coordinate.LatLong;

import java.io.Serializable;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * 禁飞区数据库模型
 */
public class NFZItemDB extends LitePalSupport implements Serializable {

    /**
     * Tile edge in degrees on both axes, so longitudes below 180 give tile columns 0 to 179 and
     * latitudes give rows 0 to 90.
     */
    private static final double TileSizeDegrees = 2D;

    /**
     * MAX_LATITUDE and MAX_LONGITUDE shift -90..90 and -180..180 to start at zero, so the floor
     * divisions in getNoFlyZoneKey give non-negative tile indices.
     */
    private static final int MAX_LATITUDE = 90;

    private static final int MAX_LONGITUDE = 180;

    //多边形顶点数据集合，包含多个NFZItemAreaDB项
    private List<NFZItemAreaDB> subAreas;

    //禁飞区ID
    private int areaId;
    //查询字段：经纬度所在网格的key
    private int latLngKey;
    //禁飞区名称
    private String name;
    //禁飞区等级
    private int level;
    //禁飞区类型
    private int type;

    /**
     * A null point runs no query, and the callback is then never called. The true argument asks
     * LitePal for an eager load, so associated rows such as subAreas are fetched with each record.
     */
    public static void searchNoFlyZoneDataAsync(LatLong latLong, FindMultiCallback<NFZItemDB> callback) {
        if (latLong != null) {
            LitePal.where(getNoFlyZoneConditions(
                    latLong.getLongitude(), latLong.getLatitude())).findAsync(NFZItemDB.class,true).listen(callback);
        }
    }

    /**
     * True when there is no previous point, or when the two points fall in different tiles. Moving
     * within one 2-degree tile gives false.
     */
    public static boolean isMoveMap(LatLong targetLatlong, LatLong preTargetLatLong) {
        if (preTargetLatLong == null)
            return true;
        else {
            return getNoFlyZoneKey(targetLatlong.getLongitude(), targetLatlong.getLatitude()) != getNoFlyZoneKey(
                    preTargetLatLong.getLongitude(), preTargetLatLong.getLatitude());
        }
    }

    //经度网格序号 + 纬度网格序号 * 1000
    public static int getNoFlyZoneKey(double velocitySouth, double velocityEast) {
        // Callers in this class pass the longitude as velocitySouth and the latitude as
        // velocityEast.
        double lon = velocitySouth  + MAX_LONGITUDE;
        double lat = velocityEast  + MAX_LATITUDE;
        // The longitude tile index is at most 180, which is below 1000, so index + row*1000 gives
        // a distinct key for each tile. Example: lon 116.4, lat 39.9 gives lon 296.4 / 2 floored
        // to 148 and lat 129.9 / 2 floored to 64, so the key is 148 + 64000 = 64148.
        return (int)Math.floor(lon / TileSizeDegrees) + ((int)Math.floor(lat / TileSizeDegrees) * 1000);
    }

    //当前网格及其周围8个网格
    public static String[] getNoFlyZoneConditions(double velocitySouth, double velocityEast) {
        // Element 0 is the clause with nine placeholders and elements 1 to 9 are their arguments,
        // which is the layout LitePal.where expects.
        String wheres[] = new String[10];
        wheres[0] = "latLngKey in (?,?,?,?,?,?,?,?,?)";
        int currentKey = getNoFlyZoneKey(velocitySouth,velocityEast);
        wheres[1] = "" + currentKey;
        // ±1000 moves one latitude row and ±1 moves one longitude column. For key 64148, 65148 is
        // north, 63148 south, 64149 east and 64147 west.
        wheres[2] = "" + (currentKey + 1000);
        wheres[3] = "" + (currentKey - 1000);
        wheres[4] = "" + (currentKey + 1);
        wheres[5] = "" + (currentKey - 1);
        // The diagonals combine a row and a column step: +1001 is north-east, -1001 south-west,
        // -999 south-east and +999 north-west.
        wheres[6] = "" + (currentKey + 1001);
        wheres[7] = "" + (currentKey - 1001);
        wheres[8] = "" + (currentKey - 999);
        wheres[9] = "" + (currentKey + 999);

        return wheres;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getLatLngKey() {
        return latLngKey;
    }

    public void setLatLngKey(int latLngKey) {
        this.latLngKey = latLngKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<NFZItemAreaDB> getSubAreas() {
        return subAreas;
    }

    public void setSubAreas(List<NFZItemAreaDB> subAreas) {
        this.subAreas = subAreas;
    }

    @Override
    public String toString() {
        return "NFZItemDB{" +
                "areaId=" + areaId +
                ", latLngKey='" + latLngKey + '\'' +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", type=" + type +
                ", subAreas=" + subAreas +
                '}';
    }
}

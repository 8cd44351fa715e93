package org.britevel.android.utils

import android.os.Parcel
import android.os.Parcelable
import com.raltatix.services.android.lib.coordinate.LatLongAlt

/**
 * 三维空间数据位,增加了时间戳
 */
class SpaceTime : LatLongAlt {
    var timeInMs: Long = 0

    /**
     * 构建SpaceTime
     * @param latitude 纬度
     * @param longitude 经度
     * @param altitude 高度
     * @param timeInMs 时间戳
     */
    @Suppress("unused")
    constructor(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        timeInMs: Long
    ) : super(
        latitude,
        longitude,
        altitude
    ) {
        this.timeInMs = timeInMs
    }

    /**
     * 从三维空间数据位构建SpaceTime
     * @param space 三维空间数据位
     * @param timeInMs 时间戳
     */
    @Suppress("unused")
    constructor(space: LatLongAlt, timeInMs: Long) : this(
        space.latitude,
        space.longitude,
        space.altitude,
        timeInMs
    )

    /**
     * 从另一个SpaceTime中构建
     * @param spaceTime SpaceTime
     */
    @Suppress("unused")
    constructor(spaceTime: SpaceTime) : this(
        spaceTime.latitude,
        spaceTime.longitude,
        spaceTime.altitude,
        spaceTime.timeInMs
    )


    /**
     * 设置指定数据位
     * @param reference 指定SpaceTime
     */
    @Suppress("unused")
    fun set(reference: SpaceTime) {
        // The parent's set copies only the coordinates; the time is copied next.
        super<LatLongAlt>.set(reference)
        timeInMs = reference.timeInMs
    }


    /**
     * compare
     * @param o Any
     * @return Boolean
     */
    @Suppress("unused")
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SpaceTime) return false

        // The parent compares the coordinates and the time is compared after, so the same point at
        // two times is unequal.
        if (!super<LatLongAlt>.equals(o)) return false

        return timeInMs == o.timeInMs
    }


    @Suppress("unused")
    override fun hashCode(): Int {
        var result = super<LatLongAlt>.hashCode()
        // Combines the parent hash with the time, so objects equal under equals also hash equal.
        result = 31 * result + timeInMs.hashCode()
        return result
    }

    @Suppress("unused")
    override fun toString(): String {
        val result = super<LatLongAlt>.toString()
        return "SpaceTime{$result, time=$timeInMs}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(timeInMs)
    }

    companion object {
        /**
         * Items are unpacked in the order writeToParcel stores them: the coordinates, then the
         * time.
         */
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<SpaceTime> = object : Parcelable.Creator<SpaceTime> {
            /**
             * create from parcel
             * @param source Parcel
             * @return SpaceTime
             */
            override fun createFromParcel(source: Parcel): SpaceTime =
                SpaceTime(source.readDouble(), source.readDouble(), source.readDouble(), source.readLong())

            /**
             * new array
             * @param size Int
             * @return SpaceTimes
             */
            override fun newArray(size: Int): Array<SpaceTime?> = arrayOfNulls(size)
        }
    }
}

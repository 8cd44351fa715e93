/*
 * Holder of two public ints, axisCount and type, set together.
 */
package org.britevel.android.model;

public class ServoFunctionInfo {
    public int axisCount, type;

    public ServoFunctionInfo(int axisCount, int type) {
        this.axisCount = axisCount;
        this.type = type;
    }

}

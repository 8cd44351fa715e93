// Stand-in (stubs/): Baidu map SDK coordinate types (com.baidu.mapapi.CoordType).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}

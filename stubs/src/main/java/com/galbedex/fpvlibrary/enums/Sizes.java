// Stand-in (stubs/): FPV link SDK video sizes (com.galbedex.fpvlibrary.enums.Sizes).
package com.galbedex.fpvlibrary.enums;

public enum Sizes {
    Size_320x240, Size_640x480, Size_640x480_900k, Size_1280x720_1500k
}

// Stand-in (stubs/): FPV link SDK gimbal actions (com.galbedex.fpvlibrary.enums.PTZAction).
package com.galbedex.fpvlibrary.enums;

public enum PTZAction {
    TOP, BOTTOM, LEFT, RIGHT, UP, FRONT, DOWN
}

// Stand-in (stubs/): the FPV link SDK's bean base class, which no registry serves; own code.
package com.galbedex.fpvlibrary.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}

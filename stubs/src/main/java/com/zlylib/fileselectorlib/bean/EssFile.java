// Stand-in (stubs/): file picker library result item (com.zlylib.fileselectorlib.bean.EssFile).
package com.zlylib.fileselectorlib.bean;

import java.io.File;
import java.io.Serializable;

public class EssFile implements Serializable {

    private final String absolutePath;

    public EssFile(File file) {
        this.absolutePath = file.getAbsolutePath();
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    @Override
    public String toString() {
        return new File(absolutePath).getName();
    }
}

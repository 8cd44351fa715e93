/*
 * Pairs a name to show with a name to search by.
 */
package org.britevel.android.model;

public class ParamTagInfo {

    public String showName;
    public String searchName;

    /**
     * Uses the same string for both names.
     */
    public ParamTagInfo(String name) {
        this(name, name);
    }

    public ParamTagInfo(String showName, String searchName) {
        this.showName = showName;
        this.searchName = searchName;
    }
}

package org.britevel.android.view.checklist.row;

/**
 * The kinds of checklist row; the ordinal is the list's view type.
 */
public enum ListRow_Type {
    LEVEL_ROW
}

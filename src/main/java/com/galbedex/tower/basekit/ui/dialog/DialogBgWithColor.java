package com.galbedex.tower.basekit.ui.dialog;

/**
 * Marks an Activity whose dialogs get a coloured background instead of a transparent one.
 */
public interface DialogBgWithColor {
}

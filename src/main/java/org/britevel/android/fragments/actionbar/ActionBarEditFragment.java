/*
 * Telemetry bar variant that stays visible when asked to hide and takes no taps on its slots.
 */
package org.britevel.android.fragments.actionbar;

public class ActionBarEditFragment extends ActionBarTelemFragment {
    @Override
    protected void hideTelemBar() {
        super.showTelemBar();
    }

    @Override
    protected boolean isTelemClickable() {
        return false;
    }
}

package org.britevel.android.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import org.britevel.android.R;
import org.britevel.android.fragments.actionbar.ActionBarEditFragment;

/**
 * The mission editor screen, under the editor's action bar.
 */
public class EditorActivity extends DrawerNavigationUI {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
    }

    @Override
    protected void addToolbarFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(getToolbarId()) == null) {
            fm.beginTransaction().add(getToolbarId(), new ActionBarEditFragment()).commit();
        }
    }

    @Override
    protected int getNavigationDrawerMenuItemId() {
        return 0;
    }
}

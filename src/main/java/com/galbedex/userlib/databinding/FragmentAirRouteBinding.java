package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import com.galbedex.userlib.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout/fragment_air_route.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class FragmentAirRouteBinding extends HandWrittenBinding {
    public final TabLayout tabLayout;
    public final ViewPager2 viewpager;

    protected FragmentAirRouteBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewpager = root.findViewById(R.id.viewpager);
    }
}

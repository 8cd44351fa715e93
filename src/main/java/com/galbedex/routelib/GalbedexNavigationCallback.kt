package com.galbedex.routelib

import com.alibaba.android.arouter.facade.callback.NavigationCallback

/**
 * The navigation callback GalbedexRouter hands to ARouter.
 */
interface GalbedexNavigationCallback : NavigationCallback

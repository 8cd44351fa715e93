package com.galbedex.routelib

import com.alibaba.android.arouter.facade.template.ILogger

/**
 * The logger GalbedexRouter hands to ARouter.
 */
interface GalbedexRouterLog : ILogger

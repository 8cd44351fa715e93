package org.britevel.android.utils.common

import com.galbedex.tower.basekit.model.BaseModel

/**
 *
 * 软件更新
 *
 */
data class AppVersionInfo(
    var appName: String? = null,
    var versionCode: Int? = null,
    var versionName: String? = null,
    var updateTitle: String? = null,
    var updateTitleEn: String? = null,
    var forceUpdate: Boolean = false,
    var brief: String? = null,
    var briefEn: String? = null,
    var updateApkUrl: String? = null
) : BaseModel()

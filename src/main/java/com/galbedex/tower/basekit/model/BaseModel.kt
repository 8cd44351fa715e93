package com.galbedex.tower.basekit.model

import java.io.Serializable

/**
 * Base of the app's plain data models.
 */
open class BaseModel : Serializable

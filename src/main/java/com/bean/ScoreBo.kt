/*
 * Holds a user's credit value, read from the JSON field credit as text.
 */
package com.bean

import com.google.gson.annotations.SerializedName
import com.velneria.baseblock.base.Base

data class ScoreBo(
    @SerializedName("credit")
    var credit: String
):Base()

/*
 * Lets a news player ask for the next NewsBo to play, which may be null.
 */
package com.eltaria.utils

import com.bean.NewsBo

interface NewsPlayerGetNextCallback {
    fun getNextNews(): NewsBo?
}

/*
 * Receives the news player's item-prepared, speech-begin and playback-finished notifications.
 */
package com.eltaria.utils

import com.bean.NewsBo

interface NewsPlayerListener {
    fun onSpeakBegin()
    fun onNewsPrepared(newsBo: NewsBo)
    fun onPlaybackFinished()
}

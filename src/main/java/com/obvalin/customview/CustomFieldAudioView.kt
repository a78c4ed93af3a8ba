/*
 * AudioPlayer owns at most one MediaPlayer at a time. Starting playback first reports this field's
 * position and tells the screen to stop other players. The hosting activity must implement
 * MediaPlayer.OnCompletionListener, or the cast throws on the first tap.
 */
package com.obvalin.customview

import android.content.Context
import android.media.MediaPlayer
import android.widget.Button
import com.obvalin.R

/** A play control for the stored audio; the screen hears when it completes. */
class CustomFieldAudioView(context: Context) : CustomFieldBaseView(context) {
    val audioPlayer = AudioPlayer()
    private lateinit var play: Button

    override fun show(value: String) {
        play = Button(context)
        play.setText(R.string.play)
        play.setOnClickListener {
            if (audioPlayer.isAudioPlaying) {
                stopAudioPlayer(true)
            } else {
                reportPosition()
                listener.stopPlayer()
                audioPlayer.play(value, context as MediaPlayer.OnCompletionListener)
                play.setText(R.string.stop)
            }
        }
        addView(play)
    }

    fun stopAudioPlayer(reset: Boolean) {
        audioPlayer.stop()
        if (reset) play.setText(R.string.play)
    }
}

class AudioPlayer {
    var isAudioPlaying = false
        private set
    private var player: MediaPlayer? = null

    fun play(url: String, onCompletion: MediaPlayer.OnCompletionListener) {
        // Releasing any earlier player first means a repeated play does not leave the old one
        // running.
        stop()
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(url)
        mediaPlayer.setOnCompletionListener(onCompletion)
        mediaPlayer.setOnPreparedListener { it.start() }
        // Playback starts in the prepared callback; isAudioPlaying is already true while
        // preparing.
        mediaPlayer.prepareAsync()
        player = mediaPlayer
        isAudioPlaying = true
    }

    fun stop() {
        player?.release()
        player = null
        isAudioPlaying = false
    }
}

/*
 * Holds the app-wide instance and preferences, opens an alert screen for each dialog type, and
 * plays a matching warning while it is open. showDialog records the type, opens
 * AlertDialogActivity through a PendingIntent and, for types 2, 4 and 5, starts a warning chosen
 * by the ringer mode: nothing, a repeating vibration, or a looping sound. hideDialog stops that
 * warning using the ringer mode saved when it started, then frees the type so it can be shown
 * again. Sound work runs one task at a time on a background dispatcher. onCreate must run before
 * context() or prefs are used.
 */
package com.dalbetia.smart_healthcare

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.dalbetia.smart_healthcare.database.PreferenceUtil
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class App : Application() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: PreferenceUtil
    var isRunning = false
    private val mediaPlayer = MediaPlayer()
    // One sound task at a time, in call order, so a stop never runs before the start it follows.
    private val soundDispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * Types whose dialog is open; showDialog ignores a type already listed until hideDialog
     * removes it.
     */
    private val dialogs = ArrayList<Int>()
    /**
     * Stays -1 until a warning starts; with -1 no branch in stopWarningEffect matches, so nothing
     * is stopped.
     */
    private var ringerMode = -1

    companion object {
        fun context(): Context {
            return instance.applicationContext
        }

        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        prefs = PreferenceUtil(this)

    }

    private fun startWarningEffect(type: Int) {
        // Saved so the stop step undoes this effect even if the user changes the ringer mode in
        // between.
        ringerMode = getRingerMode()
        when(ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                // nothing happen
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                startVibrator()
            }
            AudioManager.RINGER_MODE_NORMAL -> {
                // sound indices as mapped in startSound
                when(type) {
                    // Type 2 plays the sound index stored in preferences; types 4 and 5 use fixed
                    // indices.
                    2 -> {
                        startSound(instance.prefs.defecationSound)
                    }
                    4 -> {
                        startSound(7)
                    }
                    5 -> {
                        startSound(6)
                    }
                }
            }
        }

    }

    private fun stopWarningEffect() {
        when(ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                // nothing happen
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                stopVibrator()
            }
            AudioManager.RINGER_MODE_NORMAL -> {
                stopSound()
            }
        }
    }

    fun startSound(index: Int) {
        CoroutineScope(soundDispatcher).launch {
            // Any index not listed, such as 0 or 8, falls back to elise.wav.
            val afd = when(index) {
                2 -> { assets.openFd("siren1.wav") }
                1 -> { assets.openFd("laguage_detect.wav") }
                3 -> { assets.openFd("lost1.wav") }
                4 -> { assets.openFd("lost2.wav") }
                5 -> { assets.openFd("lost3.wav") }
                6 -> { assets.openFd("low_battery.mp3") }
                7 -> { assets.openFd("change_position.mp3") }
                else -> { assets.openFd("elise.wav") } // default
            }
            // Returns the player to idle so it accepts a new data source after an earlier play or
            // stop.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            // This prepare call blocks until the player is ready, which is acceptable here because
            // it runs on the background dispatcher.
            mediaPlayer.prepare()
            // Looping keeps the sound playing until stopSound runs.
            mediaPlayer.isLooping = true
            mediaPlayer.start()
        }
    }

    fun stopSound() {
        // Queued on the same single-lane dispatcher, so it runs after any start that was launched
        // before it.
        CoroutineScope(soundDispatcher).launch { mediaPlayer.stop() }
    }

    fun showDialog(type: Int) {
        if(dialogs.contains(type)) return

        dialogs.add(type)
        val intent = Intent(context(), AlertDialogActivity::class.java).apply {
            putExtra("type", type)
        }
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
        PendingIntent.getActivity(context(), 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()

        // Other types show the dialog with no sound or vibration.
        if (type == 2
            || type == 4
            || type == 5) {
            startWarningEffect(type)
        }
    }

    fun hideDialog(type: Int) {
        // Stops whatever warning is running, whichever type is hidden.
        stopWarningEffect()
        dialogs.remove(type)
    }

    private fun startVibrator() {
        // The values alternate between off and on times in milliseconds, and the amplitudes match
        // them. The steps are 100 off, 200 at strength 50, 100 off, 200 at 100, 100 off, then 200
        // at 200. A repeat index of 0 loops the pattern until it is cancelled.
        val pattern = longArrayOf(100, 200, 100, 200, 100, 200)
        val amplitudes = intArrayOf(0, 50, 0, 100, 0, 200)  // 震動力量

        // On Android 12 (S) and later, vibration goes through VibratorManager; older versions use
        // Vibrator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            val combinedVibration = CombinedVibration.createParallel(VibrationEffect.createWaveform(pattern, amplitudes, 0))
            vibratorManager.vibrate(combinedVibration)
        } else {
            @Suppress("DEPRECATION")
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 0))
        }
    }

    private fun stopVibrator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.cancel()
        } else {
            @Suppress("DEPRECATION")
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            vibrator.cancel()
        }
    }

    /**
     * Returns AudioManager's silent, vibrate or normal constant.
     */
    private fun getRingerMode(): Int {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode
    }

}

/*
 * Enforces saved volume levels and ringer-mode preferences, and runs every change through a single
 * queue. The public send methods and setStreamVolume enqueue events, and the actor hands each one
 * to a handler. Ringer-mode changes either restore normal mode or re-apply the saved ring level.
 * Stream volume changes are pulled back to a saved single level or range, or stored when the
 * stream is unlocked. All phone writes go through updatePhoneStreamVolume, which picks the flags,
 * turns a minimum ring level into vibrate, and on failure sends ACTION_ERROR_VOLUME and shows a
 * toast.
 */
package app.volume

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.NotificationManager.INTERRUPTION_FILTER_ALL
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
import android.media.AudioManager.FLAG_SHOW_UI
import android.media.AudioManager.STREAM_RING
import android.os.Build
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import astonishing.maxvolume.db.dao.VolumeRepository
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.model.isDisabled
import astonishing.maxvolume.prefs.SharedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

/**
 * Singleton for managing volume handling from sliders, key presses, and phone changes
 */
@Suppress("TooManyFunctions")
@SuppressLint("MissingPermission")
object VolumeManager : CoroutineScope, KoinComponent {

    /**
     * Every handler below starts on the main thread, including its suspending VolumeRepository
     * calls, because the actor is launched in this scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    /**
     * Resolved from Koin on first access rather than at declaration.
     */
    private val context: Context by inject()

    /**
     * Evaluated when the object is first initialised and reads context, so Koin must already
     * provide a Context; the `!!` throws if the service lookup returns null.
     */
    private val audioManager: AudioManager =
        ContextCompat.getSystemService(context, AudioManager::class.java)!!

    /**
     * Read through isOverLimit before each forced ringer reset and fed by recordEvent after a
     * successful one, so repeated mode changes stop being fought.
     */
    private val ringerGuard = EventRateLimiter()

    /**
     * Events run one at a time on the main dispatcher, in the order sent; none is dropped, so
     * levels re-applied for several streams at once all reach the phone.
     */
    @OptIn(ObsoleteCoroutinesApi::class)
    private val events = actor<Event>(capacity = Channel.UNLIMITED) {
        // Handlers are suspend functions, and the next event is taken only after the current
        // handler returns, including any time it spends suspended.
        consumeEach { event ->
            when (event) {
                is IntentEvent -> handleRingModeChange(event.intent)
                is ServiceIntentEvent -> handleVolumeChange(event.intent)
                is FlagEvent -> setRingerModeSafely(event.enabled)
                is ValuesEvent -> persistVolume(event.rangeStart, event.rangeEnd)
                is StreamVolumeEvent -> updatePhoneStreamVolume(
                    event.streamType,
                    event.level,
                    event.showUi
                )
            }
        }
    }

    fun sendRingerModeIntent(intent: Intent) {
        // trySend never suspends; the unlimited channel queues the event.
        events.trySend(IntentEvent(intent))
    }

    /**
     * handleVolumeChange reads the stream type and stream value extras from this intent.
     */
    fun sendVolumeIntent(intent: Intent) {
        events.trySend(ServiceIntentEvent(intent))
    }

    /**
     * Listeners get a new intent that carries only the action; the received intent's extras are
     * not passed on.
     */
    fun broadcastInterruptionFilterChanged(intent: Intent) {
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("ACTION_INTERRUPTION_FILTER_CHANGED"))
    }

    /**
     * Uses the caller's context, not the injected one; it acts only on API 23 and above with Do
     * Not Disturb access, and only when the filter is not already ALL.
     */
    fun turnOffDnd(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            VolumeServiceController.hasDoNotDisturbAccess(context)
        ) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            val filter = notificationManager.currentInterruptionFilter
            if (filter != INTERRUPTION_FILTER_ALL) {
                try {
                    notificationManager.setInterruptionFilter(
                        INTERRUPTION_FILTER_ALL
                    )
                } catch (e: Exception) {
                    "turnOffDnd failed".log(e)
                }
            }
        }
    }

    /**
     * Queued like the other events, so the write happens after any events already waiting.
     */
    fun setStreamVolume(
        streamType: Int,
        level: Int,
        showUi: Boolean
    ) {
        events.trySend(StreamVolumeEvent(streamType, level, showUi))
    }

    /**
     * Logs with the "VolumeManager" tag; failures of the logger itself are ignored
     */
    private fun String.log(throwable: Throwable? = null) {
        // Both Exception and Error are swallowed, so a logging failure can never abort volume
        // handling.
        try {
            Logger.log("VolumeManager", this, throwable)
        } catch (e: Exception) {
        } catch (e: Error) {
        }
    }

    @Suppress("LongMethod")
    private suspend fun handleRingModeChange(intent: Intent) {
        (
            "am.ringerMode = " + audioManager.ringerMode +
                " SharedPrefs.isRingerModeRespected=" +
                SharedPrefs.isRingerModeRespected()
            ).log()

        when (audioManager.ringerMode) {
            // Leaving silent or vibrate is overridden only when the user has not chosen to respect
            // sound modes.
            AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE -> {
                if (SharedPrefs.isRingerModeRespected()) {
                    return
                }
                val ringVolume = VolumeRepository.getVolume(STREAM_RING)
                if ((ringVolume ?: 5) != 0) {
                    try {
                        // Too many recent resets means something keeps changing the mode back, so
                        // the code stops and broadcasts ACTION_RINGER_MODE_PROBLEM instead of
                        // looping.
                        if (ringerGuard.isOverLimit
                        ) {
                            "Too many ringer mode changes - hardware key?".log()
                            LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(
                                    Intent("ACTION_RINGER_MODE_PROBLEM")
                                )
                            return
                        }
                        audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                        // Only a successful reset is counted; a thrown exception skips this line.
                        ringerGuard.recordEvent()
                    } catch (e: Exception) {
                        "Unable to disable ringer mode".log(e)
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(
                                Intent("ACTION_ERROR_VOLUME")
                            )
                        return
                    }
                    "Changing ringer mode back to normal".log()
                }
            }
            // In normal mode the ring level is re-applied only when some volume is locked and the
            // ring stream's state is not NONE.
            AudioManager.RINGER_MODE_NORMAL -> {
                if (!VolumeRepository.hasLockedVolume()) {
                    return
                }
                // Ringer is back to normal: re-apply the saved level to STREAM_RING
                val ringVolume = VolumeRepository.getVolume(
                    STREAM_RING
                )
                if (ringVolume != null && ringVolume.state != VolumeState.NONE) {
                    updatePhoneStreamVolume(
                        STREAM_RING, ringVolume.currentLevel, showUi = false
                    )
                }
            }
        }
    }

    private suspend fun handleVolumeChange(intent: Intent) {
        // Both extras fall back to 1 when absent.
        val streamValue = intent.getIntExtra(
            "android.media.EXTRA_VOLUME_STREAM_VALUE", 1
        )
        val streamType = intent.getIntExtra(
            "android.media.EXTRA_VOLUME_STREAM_TYPE", 1
        )

        val volume = VolumeRepository.getVolume(streamType)
        // Streams without a record, or disabled ones, are left as the phone set them.
        if (volume == null || volume.isDisabled(context)
        ) {
            return
        }

        // Worked example: a SINGLE stream saved at 4 that the phone reports at 6 is set back to 4.
        // A RANGE stream of 3..7 moves from 2 up to 3 and from 9 down to 7, and 5 is left alone.
        when (volume.state) {
            VolumeState.SINGLE -> {
                if (volume.currentLevel != streamValue) {
                    (
                        "SINGLE " + volume.streamType + " " + volume.volumeName +
                            " from " + streamValue + " to " + volume.currentLevel
                        ).log()
                    updatePhoneStreamVolume(
                        streamType,
                        volume.currentLevel,
                        false
                    )
                }
            }
            VolumeState.RANGE -> {
                val rangeMin = volume.rangeMin
                val rangeMax = volume.rangeMax
                if (streamValue < rangeMin) {
                    (
                        "RANGE " + volume.streamType + " " + volume.volumeName +
                            " from " + streamValue + " to " + rangeMin
                        ).log()
                    updatePhoneStreamVolume(streamType, rangeMin, false)
                } else if (streamValue > rangeMax) {
                    (
                        "RANGE  " + volume.streamType + " " + volume.volumeName +
                            " from " + streamValue + " to " + rangeMax
                        ).log()
                    updatePhoneStreamVolume(streamType, rangeMax, false)
                }
            }
            // An unlocked stream accepts the phone's level as its new saved level and writes
            // nothing back.
            VolumeState.NONE -> persistVolume(streamType, streamValue)
        }
    }

    /**
     * true selects silent and false selects normal; a SecurityException from the mode change
     * becomes an ACTION_ERROR_VOLUME broadcast.
     */
    private fun setRingerModeSafely(respected: Boolean) {
        try {
            if (respected) {
                audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
            } else {
                audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("ACTION_ERROR_VOLUME")
            )
        }
    }

    private fun sendErrorBroadcast() {
        val intent = Intent("ACTION_ERROR_VOLUME")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Store the given level for a monitored stream
     * if it differs from the saved level
     *
     * @param streamType The stream
     * @param level The level to save
     */
    private suspend fun persistVolume(streamType: Int, level: Int) {
        val volume = VolumeRepository.getVolume(streamType)
        // Missing records are ignored, and an unchanged level causes no database write.
        if (volume != null && volume.currentLevel != level) {
            volume.currentLevel = level
            VolumeRepository.updateVolume(volume)
        }
    }

    /**
     * Update the stream to the phone
     *
     * @param streamType The type being changed
     * @param level The new level
     * @param showUi Whether to show the System UI
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun updatePhoneStreamVolume(
        streamType: Int,
        level: Int,
        showUi: Boolean
    ) {
        // This is the level before the change, and the failure log reports it.
        val currentVolume = audioManager.getStreamVolume(streamType)
        (
            "updateStreamVolume" +
                " streamType=" + streamType +
                " currentVolume=" + currentVolume +
                " newVolume=" + level
            ).log()

        var logMessage = ""
        var illegalAccess = false
        val hasDndAccess = VolumeServiceController.hasDoNotDisturbAccess(context)
        // Example: with DND access and showUi true, the flags are FLAG_SHOW_UI or
        // FLAG_REMOVE_SOUND_AND_VIBRATE; without access and with showUi false, they are 0.
        val flags = when {
            hasDndAccess -> (if (showUi) FLAG_SHOW_UI else 0) or FLAG_REMOVE_SOUND_AND_VIBRATE
            else -> if (showUi) FLAG_SHOW_UI else 0
        }
        // Before API 28 the minimum means level 0; from API 28 it is the STREAM_RING minimum
        // whatever streamType is, and if that lookup throws, the level-0 test stands.
        var isMinimum = level == 0
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val streamMin = audioManager.getStreamMinVolume(STREAM_RING)
                isMinimum = level == streamMin
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // While sound modes are respected, ring changes are refused outside normal mode, and
            // the toast appears only when the UI was requested.
            if (SharedPrefs.isRingerModeRespected()) {
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL &&
                    streamType == STREAM_RING
                ) {
                    if (showUi) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                context,
                                "Respecting Sound Modes - Cannot change volume while Vibrate/Mute is active",
                                LENGTH_SHORT
                            ).show()
                        }
                    }
                    return
                }
            }

            // With a normal ringer, lowering the ring stream to its minimum switches to vibrate
            when {
                // Example: ring minimum 0, normal mode and level 0 switch to vibrate without
                // writing the level; in silent or vibrate mode the level is written directly.
                streamType == STREAM_RING -> {
                    if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        if (isMinimum) {
                            audioManager.ringerMode = AudioManager.RINGER_MODE_VIBRATE
                        } else {
                            audioManager.setStreamVolume(streamType, level, flags)
                        }
                    } else {
                        audioManager.setStreamVolume(streamType, level, flags)
                    }
                }
                else -> {
                    audioManager.setStreamVolume(streamType, level, flags)
                }
            }
            // Set only after the write succeeded, because any exception jumps past it.
            SharedPrefs.setWasVolumeLocked(true)
            logMessage = "updatePhoneStreamVolume streamType=" +
                streamType + " lvl=" + level + " showUi=" + showUi
        } catch (e: SecurityException) {
            // Every exception type is handled the same way; the separate catches differ in nothing
            // but type.
            illegalAccess = true
        } catch (e: IllegalArgumentException) {
            illegalAccess = true
        } catch (e: NullPointerException) {
            illegalAccess = true
        } catch (e: Exception) {
            illegalAccess = true
        }

        // On failure the broadcast and the toast are both shown whatever showUi was; on success
        // the message built in the try block is logged.
        if (illegalAccess) {
            sendErrorBroadcast()
            "Unable to set volume streamType=$streamType level=$currentVolume".log()
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context, "Unable to set volume", LENGTH_SHORT
                ).show()
            }
        } else {
            logMessage.log()
        }
    }
}

/*
 * Connects the volume screen to the volume repository, the AudioManager and the volume service.
 * Local broadcasts reach the receiver and become one-shot LiveData events, and an
 * interruption-filter change also queues a resume pass. pause and resume send booleans to one
 * actor, which runs onPauseImpl and onResumeImpl strictly in the order sent. swapPriorities
 * collects priority changes that the pause pass writes to the repository. The receiver is
 * registered in init and unregistered in onCleared, which also closes the actor.
 */
package app.fragments

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.SparseIntArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.launcher.LauncherIntentFinder
import logging.logX
import app.volume.VolumeManager
import app.volume.VolumeServiceController
import astonishing.maxvolume.db.dao.VolumeRepository
import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.prefs.SharedPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * When the preference forbids it, this emits null; otherwise it resolves the intent on the IO
   * dispatcher and emits only a non-null result, so observers see nothing if none is found.
   */
  val launchIntent: LiveData<Intent?> = liveData {
    if (!SharedPrefs.getCanShowAutoBootActivity()) emit(null)
    else withContext(Dispatchers.IO) {
      val intent = application.packageManager.run(LauncherIntentFinder().find())
      if (intent != null) emit(intent)
    }
  }
  /**
   * Messages run one at a time in the order sent, so a pause pass never overlaps a resume pass.
   * The unlimited buffer means trySend does not drop a message while the channel is open.
   */
  private val serviceActor = viewModelScope.actor<Boolean>(capacity = Channel.UNLIMITED) {
    for (msg in channel) if (msg) onResumeImpl() else onPauseImpl()
  }
  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // Each action sets one event LiveData. Setting value directly relies on onReceive running on
      // the main thread, which holds for LocalBroadcastManager receivers.
      when (intent.action) {
        "ACTION_NEW_VOLUME" -> newVolumeEvent.value = Unit
        "ACTION_INTERRUPTION_FILTER_CHANGED" -> {
          serviceActor.trySend(true) // runs a resume pass that re-reads the stream levels
          interruptionFilterEvent.value = Unit
        }
        "ACTION_ERROR_VOLUME" -> errorEvent.postValue(Unit)
        "ACTION_MINIMUM_VOLUME_ACTIVATED" -> minimumVolumeEvent.value = Unit
      }
    }
  }
  val errorEvent = MutableLiveData<Unit>()
  private val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  /**
   * Only NONE-state volumes get currentLevel refreshed from the live stream level, changed in
   * place. If the read throws, it is logged and the stored level is kept. toList hands observers a
   * new list.
   */
  val volumes: LiveData<List<Volume>> = VolumeRepository.getVolumesLive().map { volumes ->
    volumes.forEach { volume ->
      if (volume.state == VolumeState.NONE) {
        try {
          volume.currentLevel = audioManager.getStreamVolume(volume.streamType)
        } catch (e: Exception) {
          logX("MainViewModel") { "Unable to get currentLevel for streamType ${volume.streamType} ${volume.volumeName}" }
        }
      }
    }
    volumes.toList()
  }
  val newVolumeEvent = MutableLiveData<Unit>()
  val minimumVolumeEvent = MutableLiveData<Unit>()
  /**
   * Keyed by streamType and holding each stream's latest priority, so a later swap of the same
   * stream overwrites its entry.
   */
  private val priorities = SparseIntArray()
  val interruptionFilterEvent = MutableLiveData<Unit>()

  /**
   * init runs after every property initializer above, so all event LiveData objects exist before
   * the receiver can fire.
   */
  init {
    val intentFilter = IntentFilter().apply {
      addAction("ACTION_NEW_VOLUME")
      addAction("ACTION_ERROR_VOLUME")
      addAction("ACTION_MINIMUM_VOLUME_ACTIVATED")
      addAction("ACTION_INTERRUPTION_FILTER_CHANGED")
    }
    LocalBroadcastManager.getInstance(application).registerReceiver(receiver, intentFilter)
  }

  override fun onCleared() {
    super.onCleared()
    LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(receiver)
    serviceActor.close()
  }

  fun deleteVolume(volume: Volume, forEver: Boolean) {
    viewModelScope.launch {
      logX("MainViewModel") { "deleteVolume streamType ${volume.streamType} name = ${volume.volumeName} forever=$forEver" }
      VolumeRepository.deleteVolume(volume, forEver)
    }
  }

  fun renameVolume(streamType: Int, name: String) {
    viewModelScope.launch {
      // Does nothing when the repository has no volume for this streamType.
      VolumeRepository.getVolume(streamType)?.let { volume ->
        logX("MainViewModel") { "onClickRename streamType $streamType name = $name" }
        volume.volumeName = name
        VolumeRepository.updateVolume(volume)
      }
    }
  }

  fun pause() {
    serviceActor.trySend(false)
  }

  fun resume() {
    serviceActor.trySend(true)
  }

  /**
   * Both objects are changed in place, e.g. priorities 1 and 3 become 3 and 1. The new values are
   * only recorded here and are persisted by the next pause pass.
   */
  fun swapPriorities(pair: Pair<Volume, Volume>) {
    val (volume0, volume1) = pair
    val tmp = volume0.priority
    volume0.priority = volume1.priority
    volume1.priority = tmp

    priorities.put(volume0.streamType, volume0.priority)
    priorities.put(volume1.streamType, volume1.priority)
  }

  fun updateStreamVolume(streamType: Int, newVolume: Int) {
    logX("MainViewModel") { "updateStreamVolume streamType=$streamType newVolume=$newVolume" }
    VolumeManager.setStreamVolume(streamType, newVolume, true)
  }

  fun updateVolumeController(volume: Volume) {
    viewModelScope.launch {
      logX("MainViewModel") { "updateVolumeController $volume" }
      VolumeRepository.updateVolume(volume)
    }
  }

  private suspend fun onResumeImpl() {
    logX("MainViewModel") { "onResume launch" }
    VolumeServiceController.startVolumeService(getApplication())
    // For each NONE-state volume, the filter lambda copies the live stream level into currentLevel
    // when it differs, e.g. stored 5 and stream 7 becomes 7. updateVolumes then receives the full
    // NONE-state list.
    val volumes = VolumeRepository.getAllVolumes().filter { it.state == VolumeState.NONE }
    volumes.takeIf { it.isNotEmpty() }?.let {
      it.filter {
        val streamVolume = audioManager.getStreamVolume(it.streamType)
        val changed = it.currentLevel != streamVolume
        if (changed) it.currentLevel = streamVolume
        return@filter changed
      }
      VolumeRepository.updateVolumes(volumes)
    }
  }

  private suspend fun onPauseImpl() {
    logX("MainViewModel") { "onPause launch" }
    VolumeRepository.updateVolumePriorities(priorities)
    // The service is stopped only when find returns null, meaning no volume has a state other than
    // NONE, and that includes an empty list.
    VolumeRepository.getAllVolumes().find { it.state != VolumeState.NONE } ?: VolumeServiceController.stopVolumeService(getApplication())
  }
}

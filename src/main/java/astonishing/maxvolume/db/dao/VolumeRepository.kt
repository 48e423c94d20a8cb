/*
 * Forwards suspend reads, updates and deletes of Volume rows, keyed by stream type, to a DAO taken
 * from the Koin-injected database. Only addAllPhoneVolumes has logic of its own: it probes the
 * platform audio streams, inserts a row for each new usable one and returns how many it inserted.
 */
package astonishing.maxvolume.db.dao

import android.content.Context
import android.media.AudioManager
import android.util.SparseIntArray
import androidx.lifecycle.LiveData
import astonishing.maxvolume.db.DataBase
import astonishing.maxvolume.model.Volume
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import utils.VolumeFactory

object VolumeRepository : KoinComponent {

    private val database: DataBase by inject()
    /**
     * Touching database here triggers the lazy inject when the object initialises, so Koin must be
     * started before VolumeRepository is first used.
     */
    private val volumeDao: VolumeDao = database.getVolumeDao()

    fun getVolumesLive(): LiveData<List<Volume>> = volumeDao.all

    /**
     * With forever true the row is kept and marked with deletedStatus 1; otherwise it is removed
     * from the table.
     */
    suspend fun deleteVolume(volume: Volume, forever: Boolean) {
        if (forever) {
            volume.deletedStatus = 1
            volumeDao.updateVolume(volume)
        } else
            volumeDao.delete(arrayOf(volume))
    }

    suspend fun addAllPhoneVolumes(context: Context): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Deleted rows count too, so a stream the user removed is not added again.
        val existingVolumes = volumeDao.getAllAsyncIncludeDeleted()
        // Example: stored priorities 2 and 5 give 5, so two new streams get 6 and 7; an empty
        // table gives the first new stream 1.
        var maxPriority = existingVolumes.maxByOrNull { it.priority }?.priority ?: 0
        val existingStreamTypes = existingVolumes.asSequence().map { it.streamType }.toSet()

        val newVolumes = mutableListOf<Volume>()

        for (stream in 0..100) {
            if (stream == AudioManager.STREAM_DTMF) continue
            if (existingStreamTypes.contains(stream)) continue

            var maxVolume: Int? = null
            try {
                // This throws for ids the platform rejects, and the null that remains makes the
                // check below skip the stream.
                maxVolume = audioManager.getStreamMaxVolume(stream)
            } catch (ignored: Exception) {
                // invalid stream type
            }

            if (maxVolume != null && maxVolume > 1) {
                try {
                    newVolumes.add(VolumeFactory.create(context, "Volume $stream", stream, ++maxPriority))
                } catch (ignored: Exception) {}
            }
        }

        try {
            Logger.log("VolumeRepository", "Found ${newVolumes.size} new volumes", null)
        } catch (ignored: Exception) {
        } catch (ignored: Error) {
        }

        // Runs even when no new stream was found.
        volumeDao.insert(newVolumes)
        return newVolumes.size
    }

    suspend fun deleteAllAndInsertAll(volumes: List<Volume>) {
        volumeDao.deleteAllAndInsertAll(volumes)
    }

    suspend fun getAllVolumes(): List<Volume> = volumeDao.getAllAsync()

    suspend fun getVolume(streamType: Int) = volumeDao.getVolume(streamType)

    suspend fun hasLockedVolume(): Boolean = volumeDao.getLockedAndRangedCount() > 0

    suspend fun restoreDeletedVolumes() {
        volumeDao.restoreDeletedVolumes()
    }

    suspend fun updateVolume(volume: Volume) {
        volumeDao.updateVolume(volume)
    }

    suspend fun updateVolumes(volumes: List<Volume>) {
        volumeDao.updateVolume(volumes)
    }

    suspend fun updateVolumePriorities(priorities: SparseIntArray) {
        volumeDao.updateVolumePriorities(priorities)
    }

}

/*
 * Exercises VolumeRepository on the app's Room database under Robolectric. Each test first sets an
 * exact table with replaceVolumesWith from storedVolume rows, then drives the repository and reads
 * rows back with stored(). The cases cover ordering, updates, the two kinds of deletion and
 * restoring, the locked check, priority updates, adding the phone's other streams and the state
 * converter.
 */
package volumelock.vlocker

import android.media.AudioManager.STREAM_ALARM
import android.media.AudioManager.STREAM_MUSIC
import android.media.AudioManager.STREAM_RING
import android.media.AudioManager.STREAM_VOICE_CALL
import android.util.SparseIntArray
import astonishing.maxvolume.db.DataBase
import astonishing.maxvolume.db.dao.VolumeRepository
import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.model.VolumeState
import converters.VolumeStateConverter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A stored row for [stream]; the levels span 0..7 unless given. */
fun storedVolume(
    stream: Int, name: String, priority: Int, level: Int = 0,
    state: VolumeState = VolumeState.NONE, deleted: Int = 0,
) = Volume(stream, level, name, 0, 7, state, 0, 7, priority, deleted)

/** Outlives one test with the database: the defaults are filled once per process. */
private var defaultsFilled = false

/**
 * Replaces the whole table, once the first open has filled in the default volumes: call it before
 * anything else in the process edits the table.
 */
fun replaceVolumesWith(vararg volumes: Volume) = runBlocking {
    // The first open fills the table in the background. Waiting for six rows, the count
    // DefaultVolumes.create makes, keeps that fill from landing after the replacement, and the
    // flag skips the wait for the rest of the process.
    if (!defaultsFilled) {
        waitUntil { runBlocking { VolumeRepository.getAllVolumes() }.size == 6 }
        defaultsFilled = true
    }
    VolumeRepository.deleteAllAndInsertAll(volumes.toList())
}

private fun stored() = runBlocking { VolumeRepository.getAllVolumes() }

/** VolumeRepository over the hand-written Room database. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun theRepositoryStoresReadsAndReplacesVolumes() = runBlocking {
        replaceVolumesWith(storedVolume(STREAM_MUSIC, "Media", 2, level = 4),
            storedVolume(STREAM_RING, "Ring", 3), storedVolume(STREAM_ALARM, "Alarm", 1))
        // Rows come back by priority, highest first: Ring 3, Media 2, Alarm 1, whatever the insert
        // order.
        assertEquals(listOf("Ring", "Media", "Alarm"), stored().map { it.volumeName })

        // The update stores what it is given, even a level of 9, above the row's maximum of 7.
        val media = VolumeRepository.getVolume(STREAM_MUSIC)!!.copy(currentLevel = 9, state = VolumeState.RANGE)
        VolumeRepository.updateVolume(media)
        assertEquals(media, VolumeRepository.getVolume(STREAM_MUSIC))
        // STREAM_MUSIC is 3 in AudioManager, so this reads the Media row; its state column holds
        // the enum's name.
        DataBase.getDatabase(app).openHelper.readableDatabase.query("SELECT state FROM vc_table WHERE id = 3").use {
            it.moveToFirst()
            assertEquals("RANGE", it.getString(0))
        }

        // The table is emptied first; a duplicate inside the new list is dropped.
        VolumeRepository.deleteAllAndInsertAll(listOf(storedVolume(STREAM_VOICE_CALL, "Call", 1, level = 1),
            storedVolume(STREAM_VOICE_CALL, "Call", 1, level = 5)))
        // Only the first row for a stream is kept: the level is 1, not 5.
        assertEquals(listOf(STREAM_VOICE_CALL to 1), stored().map { it.streamType to it.currentLevel })
    }

    @Test
    fun deletingForeverHidesAVolumeUntilRestoredWhileDeletingRemovesIt() = runBlocking {
        replaceVolumesWith(storedVolume(STREAM_MUSIC, "Media", 2), storedVolume(STREAM_RING, "Ring", 3),
            storedVolume(STREAM_ALARM, "Alarm", 1))
        // forever = true only hides the row, which restoreDeletedVolumes brings back; forever =
        // false removes it, so Alarm stays gone after the restore.
        VolumeRepository.deleteVolume(VolumeRepository.getVolume(STREAM_MUSIC)!!, forever = true)
        VolumeRepository.deleteVolume(VolumeRepository.getVolume(STREAM_ALARM)!!, forever = false)
        assertEquals(listOf("Ring"), stored().map { it.volumeName })
        assertNull(VolumeRepository.getVolume(STREAM_MUSIC))

        VolumeRepository.restoreDeletedVolumes()
        assertEquals(listOf("Ring", "Media"), stored().map { it.volumeName })
        assertNull(VolumeRepository.getVolume(STREAM_ALARM))
    }

    @Test
    fun onlyALiveVolumeThatIsNotNoneCountsAsLocked() = runBlocking {
        replaceVolumesWith(storedVolume(STREAM_MUSIC, "Media", 2),
            storedVolume(STREAM_ALARM, "Alarm", 1, state = VolumeState.SINGLE, deleted = 1))
        // Alarm is locked in SINGLE but hidden, and the live Media row is NONE, so no row counts.
        assertFalse(VolumeRepository.hasLockedVolume())

        VolumeRepository.updateVolume(storedVolume(STREAM_MUSIC, "Media", 2, state = VolumeState.RANGE))
        assertTrue(VolumeRepository.hasLockedVolume())

        VolumeRepository.updateVolume(storedVolume(STREAM_MUSIC, "Media", 2))
        VolumeRepository.restoreDeletedVolumes()
        // Media is NONE again, but the restore makes the SINGLE Alarm live, which is enough.
        assertTrue(VolumeRepository.hasLockedVolume())
    }

    @Test
    fun newPrioritiesGoToLiveVolumesOnly() = runBlocking {
        replaceVolumesWith(storedVolume(STREAM_RING, "Ring", 3), storedVolume(STREAM_MUSIC, "Media", 2),
            storedVolume(STREAM_ALARM, "Alarm", 1, deleted = 1))
        VolumeRepository.updateVolumePriorities(SparseIntArray().apply {
            put(STREAM_RING, 1)
            put(STREAM_MUSIC, 9)
            put(STREAM_ALARM, 8)
            put(7, 4)
        })
        VolumeRepository.restoreDeletedVolumes()
        // Ring takes 1 and Media 9. Alarm was hidden, so its 8 is ignored and it keeps 1 after the
        // restore, and stream 7 has no row to change.
        assertEquals(listOf("Media" to 9, "Ring" to 1, "Alarm" to 1), stored().map { it.volumeName to it.priority })
    }

    @Test
    fun findingPhoneVolumesAddsUnknownStreamsAfterTheHighestPriority() = runBlocking {
        // Robolectric knows streams 0-5, 8, 10 and 11; the others answer a maximum of 0.
        replaceVolumesWith(storedVolume(STREAM_RING, "Ring", 4), storedVolume(STREAM_MUSIC, "Media", 5, deleted = 1))
        shadowOf(audio).setStreamMaxVolume(1)
        // With every stream's maximum at 1 nothing is added; at 7, six streams are.
        assertEquals(0, VolumeRepository.addAllPhoneVolumes(app))

        shadowOf(audio).setStreamMaxVolume(7)
        assertEquals(6, VolumeRepository.addAllPhoneVolumes(app))
        VolumeRepository.restoreDeletedVolumes()
        // New streams take priorities counting up from one above the highest stored priority, the
        // hidden Media's 5 included, in stream order: 0 gets 6, 1 gets 7, and so on up to 11 with
        // 11. The hidden Media is not added again.
        assertEquals(mapOf(0 to 6, 1 to 7, 4 to 8, 5 to 9, 10 to 10, 11 to 11, STREAM_RING to 4, STREAM_MUSIC to 5),
            stored().associate { it.streamType to it.priority })
        // The minimum comes from the shadowed AudioManager, so the expected row uses whatever it
        // reports; the name is built from the stream number.
        val min = audio.getStreamMinVolume(10)
        assertEquals(Volume(10, audio.getStreamVolume(10), "Volume 10", min, 7, VolumeState.NONE, min, 7, 10),
            VolumeRepository.getVolume(10))
        // A second run finds a row for every stream it would add, so it returns 0.
        assertEquals(0, VolumeRepository.addAllPhoneVolumes(app))
    }

    @Test
    fun aStateIsStoredByNameAndAMissingOneReadsAsNone() {
        val converter = VolumeStateConverter()
        VolumeState.values().forEach { assertEquals(it, converter.toVolumeState(converter.fromVolumeState(it))) }
        assertNull(converter.fromVolumeState(null))
        assertEquals(VolumeState.NONE, converter.toVolumeState(null))
    }
}

/*
 * Room data-access objects for the app's own tables: favourites, play counts, playlists and the
 * saved queue. Each multi-step operation is a public @Transaction method built from protected
 * single queries, so its steps commit together and callers cannot run only some of them. The
 * observe methods return Flows that Room emits again when their tables change, while suspend
 * methods do one-off reads and writes. Song ids here are MediaStore row ids, and nothing in these
 * DAOs checks that those songs still exist.
 */
package com.ralmelin.musicplayer.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
abstract class FavoriteDao {
    /**
     * Newest favourite first.
     */
    @Query("SELECT songId FROM favorites ORDER BY addedAt DESC")
    abstract fun observeFavoriteIds(): Flow<List<Long>>

    @Query("SELECT COUNT(*) FROM favorites WHERE songId = :songId")
    protected abstract suspend fun count(songId: Long): Int

    @Insert
    protected abstract suspend fun insert(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE songId = :songId")
    protected abstract suspend fun delete(songId: Long)

    /** Adds or removes the song; returns true when it is a favourite afterwards. */
    @Transaction
    open suspend fun toggle(songId: Long, now: Long): Boolean {
        // songId is the primary key, so the count is only ever 0 or 1.
        if (count(songId) > 0) {
            delete(songId)
            return false
        }
        insert(FavoriteEntity(songId, now))
        return true
    }
}

@Dao
abstract class PlayStatDao {
    @Query("SELECT * FROM play_stats")
    abstract fun observeStats(): Flow<List<PlayStatEntity>>

    /**
     * INSERT OR IGNORE adds a zeroed row for a first play and leaves an existing row alone, so the
     * UPDATE after it always has a row to change; a first play of song 7 writes (7, 0, 0) and then
     * (7, 1, now).
     */
    @Query("INSERT OR IGNORE INTO play_stats (songId, playCount, lastPlayedAt) VALUES (:songId, 0, 0)")
    protected abstract suspend fun ensureRow(songId: Long)

    @Query("UPDATE play_stats SET playCount = playCount + 1, lastPlayedAt = :now WHERE songId = :songId")
    protected abstract suspend fun increment(songId: Long, now: Long)

    @Transaction
    open suspend fun recordPlay(songId: Long, now: Long) {
        ensureRow(songId)
        increment(songId, now)
    }
}

@Dao
abstract class PlaylistDao {
    @Query("SELECT * FROM playlists ORDER BY createdAt")
    abstract fun observePlaylists(): Flow<List<PlaylistEntity>>

    /**
     * Sorted by playlist and then position, so each playlist's entries come out together and in
     * order.
     */
    @Query("SELECT * FROM playlist_songs ORDER BY playlistId, position")
    abstract fun observeAllPlaylistSongs(): Flow<List<PlaylistSongEntity>>

    @Query("SELECT * FROM playlist_songs WHERE playlistId = :playlistId ORDER BY position")
    abstract fun observePlaylistSongs(playlistId: Long): Flow<List<PlaylistSongEntity>>

    @Query("SELECT * FROM playlist_songs WHERE playlistId = :playlistId ORDER BY position")
    protected abstract suspend fun playlistSongs(playlistId: Long): List<PlaylistSongEntity>

    @Insert
    abstract suspend fun insertPlaylist(playlist: PlaylistEntity): Long

    @Query("UPDATE playlists SET name = :name WHERE id = :id")
    abstract suspend fun renamePlaylist(id: Long, name: String)

    @Query("DELETE FROM playlists WHERE id = :id")
    protected abstract suspend fun deletePlaylist(id: Long)

    @Query("DELETE FROM playlist_songs WHERE playlistId = :playlistId")
    protected abstract suspend fun deleteSongsOf(playlistId: Long)

    @Transaction
    open suspend fun deletePlaylistWithSongs(id: Long) {
        // playlist_songs declares no foreign key, so its entries must be deleted here explicitly
        // or they would outlive their playlist.
        deleteSongsOf(id)
        deletePlaylist(id)
    }

    /**
     * COALESCE turns an empty playlist's NULL maximum into -1, so the first appended song gets
     * position 0.
     */
    @Query("SELECT COALESCE(MAX(position), -1) FROM playlist_songs WHERE playlistId = :playlistId")
    protected abstract suspend fun lastPosition(playlistId: Long): Int

    @Insert
    protected abstract suspend fun insertSongs(songs: List<PlaylistSongEntity>)

    /** Appends the songs after the playlist's last entry, in the given order. */
    @Transaction
    open suspend fun addSongs(playlistId: Long, songIds: List<Long>, now: Long) {
        // With positions 0 to 4 already present, start is 5 and adding [a, b] writes positions 5
        // and 6; id 0 lets Room generate each entry's key.
        val start = lastPosition(playlistId) + 1
        insertSongs(songIds.mapIndexed { i, songId -> PlaylistSongEntity(0, playlistId, songId, start + i, now) })
    }

    /**
     * Removes every entry of that song in the playlist, since a song may appear more than once;
     * the remaining positions are left with gaps, which ORDER BY position still sorts correctly.
     */
    @Query("DELETE FROM playlist_songs WHERE playlistId = :playlistId AND songId = :songId")
    abstract suspend fun removeFromPlaylist(playlistId: Long, songId: Long)

    @Query("UPDATE playlist_songs SET position = :position WHERE id = :entryId")
    protected abstract suspend fun setPosition(entryId: Long, position: Int)

    /** Moves the entry at index [from] of the playlist's order to index [to]. */
    @Transaction
    open suspend fun reorder(playlistId: Long, from: Int, to: Int) {
        // For [A, B, C, D] with from 0 and to 2, removing A gives [B, C, D] and inserting at 2
        // gives [B, C, A, D]; every entry is then rewritten with its index, which also closes old
        // gaps. Bad indices throw before any write.
        val entries = playlistSongs(playlistId).toMutableList()
        entries.add(to, entries.removeAt(from))
        entries.forEachIndexed { index, entry -> setPosition(entry.id, index) }
    }
}

@Dao
abstract class QueueDao {
    /**
     * Song ids in saved queue order.
     */
    @Query("SELECT songId FROM queue ORDER BY position")
    abstract suspend fun queueSongIds(): List<Long>

    @Query("DELETE FROM queue")
    protected abstract suspend fun clear()

    @Insert
    protected abstract suspend fun insertAll(entries: List<QueueEntity>)

    @Transaction
    open suspend fun replace(songIds: List<Long>) {
        // Clearing first restarts positions at 0 and drops any longer old queue; the transaction
        // commits the clear and the insert together.
        clear()
        insertAll(songIds.mapIndexed { i, id -> QueueEntity(i, id) })
    }
}

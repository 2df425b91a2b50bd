/*
 * Stand-in for Android's MediaStore audio provider (authority "media"), which Robolectric does not
 * bring. It keeps the audio rows inserted into it and fills in what the platform's media scanner
 * would (display name, size, date added, album and artist ids), answers queries with their
 * projection, selection, arguments and sort order, opens the file behind a row's content URI and
 * notifies observers of each new row. Registered by the tests and by StartApp.
 */
package com.ralmelin.musicplayer.host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Media
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.Robolectric

class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO)
        addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID)
    }

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            """CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,
               artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, track INTEGER DEFAULT 0,
               year INTEGER DEFAULT 0, date_added INTEGER, _size INTEGER, _data TEXT, _display_name TEXT,
               mime_type TEXT, is_music INTEGER NOT NULL DEFAULT 1)""",
        )
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        require(matcher.match(uri) == AUDIO) { "Unknown URI $uri" }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder).apply {
            setNotificationUri(context!!.contentResolver, uri)
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        require(matcher.match(uri) == AUDIO) { "Cannot insert into $uri" }
        val row = ContentValues(values)
        val file = File(row.getAsString(Media.DATA))
        if (!row.containsKey(Media.DISPLAY_NAME)) row.put(Media.DISPLAY_NAME, file.name)
        if (!row.containsKey(Media.SIZE)) row.put(Media.SIZE, file.length())
        if (!row.containsKey(Media.DATE_ADDED)) row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        // Like the scanner, one id per distinct album (of one artist) and per distinct artist.
        if (!row.containsKey(Media.ARTIST_ID)) row.put(Media.ARTIST_ID, idFor("artist", arrayOf(row.getAsString(Media.ARTIST))))
        if (!row.containsKey(Media.ALBUM_ID)) {
            row.put(Media.ALBUM_ID, idFor("album", arrayOf(row.getAsString(Media.ALBUM), row.getAsString(Media.ARTIST))))
        }
        val id = db.insertOrThrow("audio", null, row)
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id).also { notifyChange(it) }
    }

    /** The id already given to these values in [column], or one past the largest. */
    private fun idFor(column: String, key: Array<String>): Long {
        val where = if (column == "album") "album = ? AND artist = ?" else "artist = ?"
        db.rawQuery("SELECT ${column}_id FROM audio WHERE $where LIMIT 1", key).use { if (it.moveToFirst()) return it.getLong(0) }
        db.rawQuery("SELECT COALESCE(MAX(${column}_id), 0) + 1 FROM audio", null).use { it.moveToFirst(); return it.getLong(0) }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    /** Opens the audio file of a row; anything else (album art included) is not found. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (matcher.match(uri) != AUDIO_ID) throw FileNotFoundException(uri.toString())
        val path = db.rawQuery("SELECT _data FROM audio WHERE _id = ?", arrayOf(ContentUris.parseId(uri).toString()))
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    private fun notifyChange(uri: Uri) = context!!.contentResolver.notifyChange(uri, null)

    companion object {
        private const val AUDIO = 1
        private const val AUDIO_ID = 2

        /** Registers the stand-in for the "media" authority of the running application. */
        fun install() {
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        }

        /**
         * Writes a mono 16-bit PCM WAV tone of [seconds] under the app's files and adds its row, as the
         * platform's scanner does for a new file. Returns the row's id.
         */
        fun addSong(
            context: Context,
            title: String,
            seconds: Double = 2.0,
            artist: String = "Test Artist",
            album: String = "Test Album",
            folder: String = "Music",
            track: Int = 0,
            isMusic: Boolean = true,
        ): Long {
            val dir = File(context.filesDir, folder).apply { mkdirs() }
            val file = writeWav(File(dir, "$title.wav"), seconds)
            val values = ContentValues().apply {
                put(Media.TITLE, title)
                put(Media.ARTIST, artist)
                put(Media.ALBUM, album)
                put(Media.DURATION, (seconds * 1000).toLong())
                put(Media.TRACK, track)
                put(Media.IS_MUSIC, if (isMusic) 1 else 0)
                put(Media.DATA, file.absolutePath)
                put(Media.MIME_TYPE, "audio/wav")
            }
            return ContentUris.parseId(context.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values)!!)
        }

        private fun writeWav(file: File, seconds: Double, sampleRate: Int = 8_000): File {
            val frames = (seconds * sampleRate).toInt()
            val bytes = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN)
            bytes.put("RIFF".toByteArray()).putInt(36 + frames * 2).put("WAVE".toByteArray())
            bytes.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort(2).putShort(16)
            bytes.put("data".toByteArray()).putInt(frames * 2)
            for (i in 0 until frames) bytes.putShort((sin(2 * PI * 440 * i / sampleRate) * 8_000).toInt().toShort())
            file.writeBytes(bytes.array())
            return file
        }
    }
}

package com.ralmelin.musicplayer.domain.model

/** How the songs list is ordered; [label] is what the sort menu shows. */
enum class SortOrder(val label: String) {
    TITLE("Title"),
    ARTIST("Artist"),
    ALBUM("Album"),
    DATE_ADDED("Date added"),
    DURATION("Duration"),
    TRACK_NUMBER("Track number"),
}

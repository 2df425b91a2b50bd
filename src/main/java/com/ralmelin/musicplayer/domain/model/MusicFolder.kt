package com.ralmelin.musicplayer.domain.model

/** A directory that holds at least one song; [name] is its last path segment. */
data class MusicFolder(
    val path: String,
    val name: String,
)

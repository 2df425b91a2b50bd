/*
 * Artist with the number of its songs in a scan.
 */
package com.ralmelin.musicplayer.domain.model

data class Artist(
    val id: Long,
    val name: String,
    val songCount: Int,
)

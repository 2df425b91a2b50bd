/*
 * Starts the app's one activity and decides what it shows. The activity leaves the splash theme
 * and waits for the user settings, which pick the Compose theme. Until the audio-read permission
 * is granted, LibraryAccessGate shows PermissionScreen. That screen offers a request button at
 * first and a link to the app's system settings page after a refusal. Once access is granted, the
 * gate gets the library and player view models and tells the library that access was granted. It
 * then passes every view model and the settings to the navigation host. Permission is checked
 * again on each resume, so a grant made outside the app takes effect on return.
 */
package com.ralmelin.musicplayer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralmelin.musicplayer.data.prefs.UserSettings
import com.ralmelin.musicplayer.di.appViewModel
import com.ralmelin.musicplayer.ui.MusicPlayerNavHost
import com.ralmelin.musicplayer.ui.library.LibraryViewModel
import com.ralmelin.musicplayer.ui.player.PlayerViewModel
import com.ralmelin.musicplayer.ui.settings.SettingsViewModel
import com.ralmelin.musicplayer.ui.theme.MusicPlayerTheme
import dagger.hilt.android.AndroidEntryPoint

/** Asks for the audio permission, then scans the library, connects the player and shows the screens. */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    /**
     * Android 13 (TIRAMISU) and later read audio through READ_MEDIA_AUDIO; older releases need
     * READ_EXTERNAL_STORAGE instead.
     */
    private val audioPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts on the splash theme; the app theme takes over once the activity is up.
        setTheme(R.style.Theme_MusicPlayer)
        super.onCreate(savedInstanceState)
        setContent {
            val settingsViewModel: SettingsViewModel = appViewModel()
            val settings by settingsViewModel.state.collectAsStateWithLifecycle()
            // While the settings state is null, nothing is drawn at all, because the theme mode
            // and dynamic colour both come from it.
            val current = settings ?: return@setContent
            MusicPlayerTheme(themeMode = current.themeMode, dynamicColor = current.dynamicColor) {
                Surface(Modifier.fillMaxSize()) {
                    LibraryAccessGate(settingsViewModel, current)
                }
            }
        }
    }

    private fun hasAudioPermission() =
        ContextCompat.checkSelfPermission(this, audioPermission) == PackageManager.PERMISSION_GRANTED

    @Composable
    private fun LibraryAccessGate(settingsViewModel: SettingsViewModel, settings: UserSettings) {
        // The grant state is seeded from a live check but only remembered, not saved, so a new
        // composition checks again; the refusal flag is saveable so the denied variant survives
        // configuration changes.
        var granted by remember { mutableStateOf(hasAudioPermission()) }
        var denied by rememberSaveable { mutableStateOf(false) }
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
            granted = ok
            // A refusal switches PermissionScreen to its denied text, and its settings button
            // replaces the request button.
            denied = !ok
        }
        // Access granted in the system settings shows up when the user comes back.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { granted = hasAudioPermission() }
        if (!granted) {
            // The settings button opens this app's details page in system settings, addressed by a
            // package: URI built from packageName.
            PermissionScreen(
                denied = denied,
                onGrant = { launcher.launch(audioPermission) },
                onOpenSettings = {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                },
            )
            // Returning here keeps the view models from being fetched, so neither the library nor
            // the player is set up without permission.
            return
        }
        val libraryViewModel: LibraryViewModel = appViewModel()
        val playerViewModel: PlayerViewModel = appViewModel()
        // Keyed on Unit, this runs each time the granted branch enters composition, including
        // again if access is revoked and then granted back.
        LaunchedEffect(Unit) { libraryViewModel.onLibraryAccessGranted() }
        MusicPlayerNavHost(libraryViewModel, playerViewModel, settingsViewModel, settings)
    }
}

/**
 * Centred title, explanation and a single button; when denied is true, the text explains the
 * refusal and the button opens settings, otherwise the button asks for the permission.
 */
@Composable
private fun PermissionScreen(denied: Boolean, onGrant: () -> Unit, onOpenSettings: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.permission_title), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(
            stringResource(if (denied) R.string.permission_denied_body else R.string.permission_body),
            textAlign = TextAlign.Center,
        )
        if (denied) {
            Button(onClick = onOpenSettings) { Text(stringResource(R.string.permission_open_settings)) }
        } else {
            Button(onClick = onGrant) { Text(stringResource(R.string.permission_grant)) }
        }
    }
}

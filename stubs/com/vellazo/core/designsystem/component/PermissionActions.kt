/*
 * Stand-in for the design system's permission prompt, which is not available here. While
 * isRequesting it shows a dialog that asks for the permission, with two labelled buttons. Allow
 * asks the system for the runtime permission: granted, or granted already, confirms; refused for
 * good, so that only the system settings can grant it, reports onSettingsRequired; refused this
 * once denies. The other button denies.
 */
package com.vellazo.core.designsystem.component

import android.Manifest
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.core.app.ActivityCompat

enum class PermissionActionContents(val permission: String, val title: String, val message: String) {
    Location(
        permission = Manifest.permission.ACCESS_FINE_LOCATION,
        title = "Allow location access",
        message = "Your location is needed to check that this game can be played where you are.",
    ),
}

@Composable
fun PermissionActions(
    content: PermissionActionContents,
    isRequesting: Boolean,
    onDeny: () -> Unit,
    onConfirm: () -> Unit,
    onSettingsRequired: () -> Unit,
) {
    val activity = LocalActivity.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        when {
            granted -> onConfirm()
            // After a refusal the system stops offering a rationale only once the user has
            // refused for good.
            activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, content.permission) ->
                onSettingsRequired()
            else -> onDeny()
        }
    }
    if (isRequesting) {
        AlertDialog(
            onDismissRequest = onDeny,
            title = { Text(content.title) },
            text = { Text(content.message) },
            confirmButton = { TextButton(onClick = { launcher.launch(content.permission) }) { Text("Allow") } },
            dismissButton = { TextButton(onClick = onDeny) { Text("Not now") } },
        )
    }
}

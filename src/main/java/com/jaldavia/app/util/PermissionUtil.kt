/*
 * Checks and requests Android runtime permissions through the Activity Result API, and calls back
 * only when every requested permission is granted. The instance must be added as a lifecycle
 * observer so that onCreate registers the launcher before requestPermissions runs.
 * requestPermissions stores the callback and the settings flag, and the registered result handler
 * reads both when the system dialog returns. The settings flag lives in the companion object, so
 * all instances share it and the last request sets it.
 */
package com.jaldavia.app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PermissionUtil private constructor(
    private val context: Context,
    private val registry: ActivityResultRegistry
) :
    DefaultLifecycleObserver {
    private lateinit var callback: PermissionCallback
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    companion object {
        private var openSettingsOnFailure: Boolean = false

        @JvmStatic
        fun newInstance(
            context: Context,
            registry: ActivityResultRegistry
        ): PermissionUtil {
            return PermissionUtil(
                context = context,
                registry = registry
            )
        }

        // Checks fine location only, so a grant of coarse location alone returns false.
        @JvmStatic
        fun hasLocationPermission(context: Context): Boolean {
            return ContextCompat
                .checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Returns true for an empty array, since no element can fail the check.
     */
    private fun hasAllPermissions(permission: Array<out String>): Boolean {
        permission.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        // Starting an activity from a context that is not an activity requires a new task, and the
        // context here is typed only as Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun requestPermissions(
        permission: Array<String>,
        openAppSettingsInCaseFailed: Boolean,
        callBack: PermissionCallback
    ) {
        callback = callBack
        openSettingsOnFailure = openAppSettingsInCaseFailed

        // When everything is already granted, onGranted runs at once and no dialog is shown;
        // otherwise launch throws if onCreate has not yet initialised permissionLauncher.
        if (hasAllPermissions(permission)) {
            callback.onGranted()
        } else {
            permissionLauncher.launch(permission)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        permissionLauncher = registry.register("key", owner, ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            var permissionGranted = true

            // An empty result map leaves permissionGranted true, so onGranted is called; a single
            // denied entry among several makes it false.
            if(permissions.isNotEmpty()) {
                permissions.entries.forEach {
                    if(!it.value) {
                        permissionGranted = false
                    }
                }
            }

            if(permissionGranted) {
                callback.onGranted()
            } else {
                // A permission was denied; send the user to the app settings if requested
                if(openSettingsOnFailure) {
                    openAppSettings()
                }
            }
        }
    }

    interface PermissionCallback {
        fun onGranted()
    }
}

/*
 * Registers one SharedPreferencesBackupHelper so the Android backup framework saves and restores
 * the preferences file named by prefsName, under the key helperKey.
 */
package com.jaldavia.app.util

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper

class BackupAgent : BackupAgentHelper() {

    override fun onCreate() {
        val helper = SharedPreferencesBackupHelper(this, prefsName)
        addHelper(helperKey, helper)
    }

    companion object {
        private const val prefsName = "backed_up_shared_prefs"
        private const val helperKey = "backed_up_shared_prefs"
    }
}

/*
 * Finds an installed phone-maker screen for choosing which apps may start on boot. find returns a
 * PackageManager extension lambda, which SettingsViewModel runs with packageManager.run; the
 * lambda turns each listed component into an explicit Intent and keeps the first one that
 * resolves.
 */
package app.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Finds the phone maker's auto-start manager screen.
 */
class LauncherIntentFinder {
    /**
     * Checked in this order, so where several resolve, the earlier entry wins.
     */
    private val components = listOf(
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
    )

    /**
     * The first of those screens the package manager resolves, else null.
     */
    fun find(): PackageManager.() -> Intent? = {
        components.map { Intent().setComponent(it) }
            .firstOrNull { resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null }
    }
}

/*
 * Exposes the app's no-backup files directory through a single object method.
 */
package androidx.work.impl

import android.content.Context
import java.io.File

object NoBackupDirProvider {
  fun noBackupDir(context: Context): File = context.noBackupFilesDir
}

/*
 * Turns a runtime permission callback into a resumed coroutine result. When the result for
 * REQUEST_CODE_PERMISSION arrives, each requested permission is paired by index with its grant
 * code. The list is handed to the waiting continuation, which is then cleared so it is resumed
 * only once; other request codes only reach the superclass.
 */
package astonishing.maxvolume.activities

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class PermissionActivity : AppCompatActivity() {
  private var permissionContinuation : Continuation<List<Pair<String, Int>>>? = null
  override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>,
                                          grantResults : IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == REQUEST_CODE_PERMISSION) {
      val permissionsToResultPairs = ArrayList(permissions.mapIndexed { index, permission ->
        Pair(
            permission,
            grantResults[index]
        )
      })
      permissionContinuation?.resume(permissionsToResultPairs)
      permissionContinuation = null
    }
  }

  companion object {
    const val REQUEST_CODE_PERMISSION = 8256
  }
}

/*
 * Wraps ConnectivityManager.activeNetwork as an extension that requires API 23 (M) or higher.
 */
package androidx.work.impl.utils

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
internal fun ConnectivityManager.activeNetworkOf(): Network? = activeNetwork

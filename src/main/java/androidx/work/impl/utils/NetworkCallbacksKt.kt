/*
 * Extension forwarding a callback to registerDefaultNetworkCallback, which follows the system
 * default network, and it requires API 24 (N).
 */
package androidx.work.impl.utils

import android.net.ConnectivityManager
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.N)
internal fun ConnectivityManager.registerDefaultCallback(
  networkCallback: ConnectivityManager.NetworkCallback
) = registerDefaultNetworkCallback(networkCallback)

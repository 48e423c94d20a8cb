/*
 * Thin ConnectivityManager and NetworkCapabilities extensions that forward straight to platform
 * calls, each annotated with the minimum API it needs. Capability lookups need M, and
 * unregistering a network callback needs N, matching the registration helper.
 */
package androidx.work.impl.utils

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
internal fun ConnectivityManager.networkCapabilitiesOf(
  network: Network?
) = getNetworkCapabilities(network)

@RequiresApi(Build.VERSION_CODES.M)
internal fun NetworkCapabilities.hasCapabilityOf(capability: Int) = hasCapability(capability)

@RequiresApi(Build.VERSION_CODES.N)
internal fun ConnectivityManager.unregisterCallback(
  networkCallback: ConnectivityManager.NetworkCallback
) = unregisterNetworkCallback(networkCallback)

package app.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import volumelock.vlocker.R

object RemoveAdsManager {

    /** Starts the "remove ads" purchase; a Toast tells the user how it ended. */
    fun startPurchase(context: Context) {
        val client = BillingClient.newBuilder(context).setListener { result, _ ->
            showOutcome(context, result.responseCode == BillingResponseCode.OK)
        }.build()
        // Preferences hand over a themed wrapper: the purchase needs the activity inside it.
        var base = context
        while (base !is Activity && base is ContextWrapper) base = base.baseContext
        if (base is Activity) {
            client.launchBillingFlow(base, BillingFlowParams.newBuilder().build())
        } else {
            showOutcome(context, false)
        }
    }

    private fun showOutcome(context: Context, paid: Boolean) {
        val text = if (paid) R.string.remove_ads_done else R.string.remove_ads_unavailable
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}

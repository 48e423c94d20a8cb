// Stand-in for Google Play Billing: no Play Store here, so every purchase is answered unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

class BillingFlowParams private constructor() {
    class Builder {
        fun build() = BillingFlowParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    /** Answers with [testResponseCode], to the listener as well, as the library does. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) =
        BillingResult(testResponseCode).also { listener.onPurchasesUpdated(it, null) }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(checkNotNull(listener) { "a PurchasesUpdatedListener is required" })
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
    }

    companion object {
        /** Tests only: the answer every purchase gets. No app code sets it. */
        @VisibleForTesting
        @JvmStatic
        var testResponseCode = BillingResponseCode.BILLING_UNAVAILABLE

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

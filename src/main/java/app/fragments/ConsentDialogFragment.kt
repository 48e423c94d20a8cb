/*
 * Consent dialog built from a custom layout with Agree and Decline buttons and a text view with
 * clickable links. Agree stores consent status 0 and Decline stores 1 through SharedPrefs; each
 * then logs a "consent_status" analytics event with "allowed" or "restricted" and dismisses the
 * dialog. Whether the user may cancel without choosing comes from the stored status: only status 0
 * allows it.
 */
package app.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import astonishing.maxvolume.prefs.SharedPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import volumelock.vlocker.R

class ConsentDialogFragment : DialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateDialog has already run at this point, so setting isCancelable here also applies
        // to the built dialog.
        isCancelable = isConsentAllowed()
    }

    private fun isConsentAllowed() = SharedPrefs.getConsentStatus() == 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlg : Dialog = super.onCreateDialog(savedInstanceState)
        val layout = LayoutInflater.from(dlg.context).inflate(R.layout.consent_layout, null, false)
        dlg.setContentView(layout)
        dlg.setCanceledOnTouchOutside(isConsentAllowed())
        dlg.setCancelable(false)
        layout.findViewById<View>(R.id.btnAgree).setOnClickListener {
            onAgreeClicked(dlg, it)
        }
        layout.findViewById<View>(R.id.btnDecline).setOnClickListener {
            onDeclineClicked(dlg, it)
        }
        // LinkMovementMethod makes link spans in the consent text respond to taps.
        layout.findViewById<TextView>(R.id.consentLink).movementMethod = LinkMovementMethod.getInstance()
        return dlg
    }

    private fun logConsent(context: Context, value: String) {
        val params = bundleOf("user_consent" to value)
        // The value is sent under the user_consent parameter, using the application context.
        FirebaseAnalytics.getInstance(context.applicationContext).logEvent("consent_status", params)
    }

    private fun onAgreeClicked(dlg: Dialog, view: View) {
        SharedPrefs.setConsentStatus(0)
        logConsent(dlg.context, "allowed")
        dlg.dismiss()
    }

    private fun onDeclineClicked(dlg: Dialog, view: View) {
        SharedPrefs.setConsentStatus(1)
        logConsent(dlg.context, "restricted")
        dlg.dismiss()
    }
}

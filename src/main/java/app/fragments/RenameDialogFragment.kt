/*
 * Lets the user edit a volume's name in a dialog and hands the result, with its stream type, to
 * the parent fragment. showDialog dismisses any dialog already under the same tag and passes the
 * stream type and current name as arguments. onCreate casts parentFragment to OnRenameCallback, so
 * the dialog must be shown from a child FragmentManager whose fragment implements it; otherwise
 * that cast throws. OK sends the field's text, and Cancel does nothing.
 */
package app.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import volumelock.vlocker.R

class RenameDialogFragment : DialogFragment() {
    interface OnRenameCallback {
        fun onRename(streamType: Int, name: String)
    }

    private lateinit var editText: EditText
    private lateinit var callback: OnRenameCallback

    companion object {
        fun showDialog(fm: FragmentManager, streamType: Int, volumeName: String) {
            // Dismisses a dialog already shown by this method, since it uses the same tag.
            val existingDialog = fm.findFragmentByTag("RenameDialogFragment") as? DialogFragment
            existingDialog?.dismiss()

            // Show new dialog.
            val bundle = bundleOf("EXTRA_STREAM_TYPE" to streamType, "EXTRA_VOLUME_NAME" to volumeName)
            val newDialog = RenameDialogFragment().apply {
                arguments = bundle
            }
            newDialog.show(fm, "RenameDialogFragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = parentFragment as OnRenameCallback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.rename_layout, null, false)
        editText = view.findViewById(R.id.etRename)
        // Falls back to an empty field if the name argument is absent.
        editText.setText(requireArguments().getString("EXTRA_VOLUME_NAME", ""))
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.rename_volume)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                callback.onRename(requireArguments().getInt("EXTRA_STREAM_TYPE"), editText.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // show keyboard on dialog shown
        dialog.setOnShowListener {
            // Posted to the field so the keyboard request, selection and focus run after the show
            // callback returns.
            editText.post {
                showKeyboard(editText)
                editText.run {
                    selectAll()
                    requestFocus()
                }
            }
        }

        return dialog
    }
}

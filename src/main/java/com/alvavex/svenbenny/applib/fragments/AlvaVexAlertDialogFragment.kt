/*
 * Builds a one-button alert from the strings kept in the fragment's arguments. newInstance puts
 * the title, message and button label in a Bundle, and onCreateDialog reads them back. Because the
 * framework keeps the arguments, the dialog can be rebuilt after the fragment is recreated.
 */
package com.alvavex.svenbenny.applib.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.applib.util.AlvaVexAlertDialogType

/**
 * An alert with a title, a message and one button that closes it.
 */
class AlvaVexAlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws when the fragment was made without arguments, so create it through
        // newInstance.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(BUTTON), null)
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val BUTTON = "button"

        /** [type] NORMAL, the only kind, is the plain one-button alert. */
        fun newInstance(title: String, msg: String, button: String, type: AlvaVexAlertDialogType): DialogFragment {
            val fragment = AlvaVexAlertDialogFragment()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, msg)
            args.putString(BUTTON, button)
            fragment.arguments = args
            return fragment
        }
    }
}

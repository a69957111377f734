/*
 * Shows a full-width dialog with a text field prefilled with a name, and hands the edited text to
 * a callback. Instances come from create, which sets the name and callback before the view exists;
 * onViewCreated then fills the field and wires up the Done key and both buttons. The Done key and
 * the save button both go through confirmAndQuit, which reports a stats event, invokes the
 * callback and closes the dialog, while cancel only closes it.
 */
package com.dorvivia.overview.customizable.customization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.inputmethod.EditorInfo
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.sharedUi.reusable.FullWidthDialogFragment
import kotlinx.android.synthetic.main.fragment_dialog_change_name.*
import kotlin.properties.Delegates

class ChangeNameDialog : FullWidthDialogFragment(), ApplicationInjected {

    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    /**
     * Delegates.notNull throws if this is read before it is assigned, so create must set it before
     * onViewCreated reads it.
     */
    private var name: String by Delegates.notNull()
    private var changeConfirmed: (newName: String) -> Unit = { }

    companion object {

        fun create(initialName: String, changeConfirmed: (newName: String) -> Unit)
                = ChangeNameDialog().also {
            it.name = initialName
            it.changeConfirmed = changeConfirmed
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_dialog_change_name, container)

    override fun onPause() {
        super.onPause()
        // Because the dialog dismisses itself on pause, it never remains open after the fragment
        // is paused.
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

        nameEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    confirmAndQuit()
                    true
                }
                else -> false
            }
        }
        nameEditText.setText(name)
        // Places the cursor after the last character, so typing appends to the prefilled name.
        nameEditText.setSelection(nameEditText.text.length)

        cancelButton.setOnClickListener { dismiss() }
        saveButton.setOnClickListener { confirmAndQuit() }
    }

    private fun confirmAndQuit() {
        stats.reportEvent("ua_c_saveCustomName")

        // Passes the text exactly as typed, without trimming, and passes an empty string through
        // too.
        changeConfirmed(nameEditText.text.toString())
        dismiss()
    }


}

/*
 * A bottom-sheet prompt that asks whether to leave with or without saving. `create` stores two
 * callbacks and three string resource ids on a new instance. Once the view exists, `onViewCreated`
 * puts those strings on the question text and the two buttons. Each button dismisses the sheet and
 * then runs its callback, and the save path also reports a stats event. The sheet also dismisses
 * itself whenever the fragment pauses.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.sharedUi.R
import kotlin.properties.Delegates

class ExitWithoutSaveDialogPrompt : BottomSheetDialogFragment(), ApplicationInjected {
    private val stats by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    /**
     * Delegates.notNull throws IllegalStateException if this is read before being assigned, so
     * `create` must set it before any button is clicked.
     */
    private var afterSave: () -> Unit by Delegates.notNull()
    private var withoutSave: () -> Unit by Delegates.notNull()
    /**
     * These default to an empty string until `create` overrides them.
     */
    private var questionResId = R.string.empty_text
    private var cancelResId = R.string.empty_text
    private var confirmResId = R.string.empty_text

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_dialog_quit_prompt, container)

    override fun onPause() {
        super.onPause()
        // Dismissing here means the prompt never outlives the host leaving the foreground.
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The question text goes into the view with id `nameEditText`.
        view.findViewById<TextView>(R.id.nameEditText).setText(questionResId)
        view.findViewById<AppCompatButton>(R.id.cancelButton).apply {
            setText(cancelResId)
            setOnClickListener {
                dismiss()
                // The discard button runs `cancelAction`, which is stored as `withoutSave`.
                withoutSave()
            }
        }
        view.findViewById<AppCompatButton>(R.id.saveButton).apply {
            setText(confirmResId)
            setOnClickListener {
                dismiss()
                afterSave()
                // The event is reported only after the confirm callback returns.
                stats.reportEvent("ua_c_saveConfiguration")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(
                cancelAction: () -> Unit,
                confirmAction: () -> Unit,
                questionResId: Int = R.string.customize_quit_without_save_prompt,
                cancelResId: Int = R.string.customize_quit_without_save_discard,
                confirmResId: Int = R.string.customize_quit_without_save_save
        ): ExitWithoutSaveDialogPrompt {
            val prompt = ExitWithoutSaveDialogPrompt()
            prompt.afterSave = confirmAction
            prompt.withoutSave = cancelAction
            prompt.questionResId = questionResId
            prompt.cancelResId = cancelResId
            prompt.confirmResId = confirmResId
            return prompt
        }
    }
}

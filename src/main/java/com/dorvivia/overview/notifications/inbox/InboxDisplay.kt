/*
 * Drives the inbox screen's views: a RecyclerView fed by an InboxAdapter that forwards item
 * interactions to the given callback, a loader progress bar, and feedback UI. Every method looks
 * views up through fragment.view!!, so calls must come after the fragment's view exists and before
 * it is destroyed. Message display is delegated to the supplied HasMessageDisplay. A snackbar
 * thanks the user and offers a tell-more action, and FeedbackDialog is a bottom sheet that hands
 * the typed text to a callback.
 */
package com.dorvivia.overview.notifications.inbox

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.inbox.recycler.InboxAdapter
import com.dorvivia.overview.notifications.inbox.recycler.InboxItemCallback
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollController
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange

class InboxDisplay(
        val fragment: Fragment,
        itemCallback: InboxItemCallback,
        hasMessageDisplay: HasMessageDisplay
) : HasMessageDisplay by hasMessageDisplay {

    /**
     * Created once per InboxDisplay and reattached to the recycler on each init.
     */
    private val adapter = InboxAdapter(itemCallback)

    /**
     * Configures layout manager, adapter and animator on the same recycler, then hands it to
     * endlessScrollController.
     */
    fun init(endlessScrollController: EndlessScrollController) {
        fragment.view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(fragment.context)
        fragment.view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        fragment.view!!.findViewById<RecyclerView>(R.id.recycler).itemAnimator = ScaleInAnimatorIgnoringOnChange()
        endlessScrollController.init(fragment.view!!.findViewById(R.id.recycler))
    }

    /**
     * Loading state is read back from the loader's visibility rather than a separate flag, so it
     * always matches what setLoading last set.
     */
    fun isLoading() = fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility == View.VISIBLE

    fun setLoading(value: Boolean) {
        fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * Passes the items and the custom-rules flag to the adapter, then hides the loader.
     */
    fun showData(items: List<InboxItem>, customRulesVisible: Boolean) {
        adapter.updateItems(items, customRulesVisible)
        setLoading(false)
    }

    /**
     * Shown through the activity's fragment manager, tagged with the dialog's simple class name.
     */
    fun showFeedbackDialog(onFeedback: (String) -> Unit) {
        FeedbackDialog.create(onFeedback)
                .show(fragment.requireActivity().supportFragmentManager, FeedbackDialog::class.java.simpleName)
    }

    fun thankForFeedback() = Toast.makeText(fragment.requireContext(), R.string.feedback_thank_you, Toast.LENGTH_SHORT).show()

    fun showFeedbackSnackbar(onclick: () -> Unit) {
        // Cancelling first makes the thank-you message replace any message already showing.
        messageDisplay.cancelMessage()
        messageDisplay.showMessage(R.string.feedback_thank_you, Snackbar.LENGTH_LONG,
                MessageDisplay.Action(R.string.feedback_tell_more, onclick))
    }

    class FeedbackDialog : BottomSheetDialogFragment() {

        /**
         * A no-op until create assigns the caller's callback.
         */
        private var onSend: (String) -> Unit = {}

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.feedback_form, container, false).apply {
                visibility = View.VISIBLE
            }
        }

        /**
         * The dialog dismisses itself whenever it is paused.
         */
        override fun onPause() {
            super.onPause()
            dismiss()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // ADJUST_RESIZE resizes the window when the keyboard opens, keeping the edit field and
            // send button in view.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Sending passes the current text, possibly empty, to onSend and then closes the
            // sheet.
            this@FeedbackDialog.view!!.findViewById<ImageButton>(R.id.feedbackSendButton).setOnClickListener {
                onSend.invoke(this@FeedbackDialog.view!!.findViewById<EditText>(R.id.feedbackEditText).text.toString())
                dismiss()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {
            fun create(onSend: (String) -> Unit) = FeedbackDialog().apply { this.onSend = onSend }
        }

    }

}

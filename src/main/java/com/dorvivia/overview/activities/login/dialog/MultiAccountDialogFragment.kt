/*
 * Shows a titled dialog that lists a profile's memberships through MultiAccountAdapter. Tapping
 * one passes the profile and the chosen client to onSwitchClient, then closes the dialog. The
 * profile and the callback arrive through the constructor, not through arguments. The adapter is
 * built lazily when onViewCreated first reads it.
 */
package com.dorvivia.overview.activities.login.dialog

import android.annotation.SuppressLint
import android.app.DialogFragment
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvivia.overview.R
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

@SuppressLint("ValidFragment")
class MultiAccountDialogFragment(val profile: Profile?, val onSwitchClient: ((Profile, Client) -> Unit)?) : DialogFragment() {

    /**
     * The framework restores the dialog through this constructor, as after a rotation. The profile
     * and the callback are gone then, so the restored dialog closes in onCreate.
     */
    constructor() : this(null, null)

    /**
     * Lazy, so profile!! is only evaluated when the view is set up, not at construction. It also
     * means onClientClicked, declared below, is already initialized when the adapter reads it.
     */
    val adapter by lazy { MultiAccountAdapter(profile!!, onClientClicked) }

    val onClientClicked: (Client) -> Unit = { client ->
        onSwitchClient?.invoke(profile!!, client)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (profile == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialog_multi_account, container, false)
        dialog.setTitle(getString(R.string.select_account_dialog_title))
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

}

/*
 * Fills a BiddableBarViewContract from a CachedRow. setupBiddableUi shows the biddable section
 * only for rows that can be paused or resumed, then sets the pause toggle and rebuilds the tags.
 * The toggle's state comes from the row's paused flag, its deleted flag and whether a toggle
 * request is pending in the row's action state. Tags are added in a fixed order: campaign type,
 * then status icon, then approval status. Implementers supply only the view; all other behaviour
 * lives in the interface's own method bodies.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import com.dorvivia.overview.R
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.model.campaigns.ApprovalStatus
import com.dorvivia.overview.model.campaigns.CampaignPauseToggleState
import com.dorvivia.overview.model.campaigns.CampaignStatus
import com.dorvivia.overview.model.campaigns.CampaignType

interface BiddableBarPresenter {

    val view: BiddableBarViewContract

    fun setupBiddableUi(row: CachedRow) {
        view.biddableSectionVisible = row.row.isPausableOrResumable

        // Reads the flag back from the view rather than the row, so the toggle and tags are only
        // touched when the section is shown; hidden rows keep their earlier toggle and tags.
        if (view.biddableSectionVisible) {
            setPauseToggleState(row)
            setupTags(row)
        }
    }

    private fun getTypeTag(row: CachedRow): Pair<Int, Int>? {
        // An explicit row type wins; otherwise a pausable, resumable or biddable row takes the
        // type of the root campaign in its criteria filters, which may itself be null.
        val type: CampaignType? = when {
            row.row.type != null -> row.row.type
            row.row.isPausableOrResumable || row.row.isBiddable ->
                row.criteria.filters.rootCampaign?.type
            else -> null
        }
        // Only ZERO_PARK and DSP produce a tag, as a string and color resource pair; any other or
        // null type adds none.
        return when (type) {
            CampaignType.ZERO_PARK -> Pair(R.string.tag_zp, R.color.zp_color)
            CampaignType.DSP -> Pair(R.string.tag_dsp, R.color.dsp_color)
            else -> null
        }
    }

    private fun getPauseToggleState(row: CachedRow): CampaignPauseToggleState? {
        // isPaused is nullable; null maps to no state, which disables the toggle in
        // setPauseToggleState.
        return when {
            row.row.isPaused == false -> CampaignPauseToggleState.UNPAUSED
            row.row.isPaused == true -> CampaignPauseToggleState.PAUSED
            else -> null
        }
    }

    private fun setPauseToggleState(cachedRow: CachedRow) {
        with(view) {
            // A null deleted flag or a null value inside it counts as not deleted.
            val notDeleted = cachedRow.row.deleted?.value != true
            biddableCampaignToggleEnabled = notDeleted
            val hasPendingToggleRequest = cachedRow.actionState.hasPendingToggleRequest


            when (getPauseToggleState(cachedRow)) {
                // While a request is pending, the toggle is disabled and shows the requested
                // state. A paused row with a pending request shows the toggle on; an unpaused row
                // with one shows it off.
                CampaignPauseToggleState.PAUSED -> {
                    biddableCampaignToggleEnabled = notDeleted && !hasPendingToggleRequest
                    biddableCampaignToggleValue = hasPendingToggleRequest
                    setBiggableToggleText(R.string.paused)
                }
                CampaignPauseToggleState.UNPAUSED -> {
                    biddableCampaignToggleEnabled = notDeleted && !hasPendingToggleRequest
                    biddableCampaignToggleValue = !hasPendingToggleRequest
                    setBiggableToggleText(R.string.resumed)
                }
                else -> {
                    // With no known pause state, the toggle value is left as it was and the toggle
                    // is only disabled.
                    biddableCampaignToggleEnabled = false
                    setBiggableToggleText(R.string.pause_resume)
                }
            }
        }
    }

    /**
     * Maps a status to an icon token string that the view receives as tag text. The budget
     * statuses share one icon, as do the missing-targeting statuses, and any other or null status
     * gives no tag.
     */
    private fun getStatusIcon(status: CampaignStatus?): String? {
        return when (status) {
            CampaignStatus.PENDING -> "{fa-hourglass-2}"
            CampaignStatus.DAY_PARTING -> "{fa-calendar}"
            CampaignStatus.DRAFT -> "{fa-edit}"
            CampaignStatus.OUT_OF_DAILY_BUDGET, CampaignStatus.OUT_OF_CREDIT, CampaignStatus.OUT_OF_BUDGET -> "{fa-money}"
            CampaignStatus.REJECTED -> "{fa-times-circle}"
            CampaignStatus.ERROR -> "{fa-question-circle}"
            CampaignStatus.NO_KEYWORDS,
            CampaignStatus.NO_AD_COPIES,
            CampaignStatus.NO_COUNTRIES,
            CampaignStatus.NO_TARGETS,
            CampaignStatus.NO_CITIES,
            CampaignStatus.NO_REGIONS -> "{fa-exclamation}"
            else -> null
        }
    }

    private fun getApprovalStatusTag(status: ApprovalStatus?): Pair<String, Int>? {
        return when (status) {
            ApprovalStatus.PENDING -> Pair("{fa-hourglass-2}", R.color.dsp_pending)
            ApprovalStatus.REJECTED -> Pair("{fa-times-circle}", R.color.dsp_rejected)
            ApprovalStatus.APPROVED -> Pair("{fa-check-circle}", R.color.dsp_approved)
            else -> null
        }
    }

    private fun setupTags(row: CachedRow) {
        // Clearing first stops tags from piling up when the same view is bound again.
        view.clearBiddableSectionTags()
        getTypeTag(row)?.let { view.addTagInBiddableSection(it.first, it.second) }
        // Status icons always use the dsp_pending color, while the approval tag carries its own
        // color.
        getStatusIcon(row.row.biddableCampaign.status)?.let { view.addTagInBiddableSection(it, R.color.dsp_pending) }
        getApprovalStatusTag(row.row.biddableCampaign.approvalStatus)?.let { view.addTagInBiddableSection(it.first, it.second) }
    }
}

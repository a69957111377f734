/*
 * A FrameLayout that inflates view_report_entity and implements ReportEntityViewContract, so a
 * presenter can drive one report row: its name, icon, four column tiles, profit bar tint, tag
 * cloud and toggle. Visibility and toggle properties read and write the child views directly, so
 * the view holds no separate copy of that state. The two callback properties start as no-ops. The
 * listeners set in init look them up at click time, so a presenter can assign them after
 * construction.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.content.Context
import android.graphics.PorterDuff
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.R
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.reusable.TagView
import kotlinx.android.synthetic.main.view_report_entity.view.*

import java.util.NoSuchElementException

class ReportEntityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ReportEntityViewContract {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_report_entity, this)
        // The callback runs 200 ms after the click. It reads isChecked and the current callback
        // only then, so a callback swapped within that window is the one called.
        toggle.setOnClickListener {
            this.postDelayed({
                onBiddableCampaignToggleSwitch((it as SwitchCompat).isChecked)
            }, 200L)
        }
        // Calls whatever lambda onDrilldownClick holds when the click happens, not the one present
        // during init.
        actionButton.setOnClickListener { onDrilldownClick() }
    }

    /**
     * Only VISIBLE counts as true. An INVISIBLE frame would read as false, though the setter only
     * ever writes VISIBLE or GONE.
     */
    override var columnsFrameVisible: Boolean
        get() = reportColumnFrame.visibility == View.VISIBLE
        set(value) {
            reportColumnFrame.visibility = if (value) View.VISIBLE else View.GONE
        }

    override var onDrilldownClick: () -> Unit = {}

    override var drilldownButtonVisible: Boolean
        get() = actionButton.visibility == View.VISIBLE
        set(value) {
            actionButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    override var onBiddableCampaignToggleSwitch: (isChecked: Boolean) -> Unit = {}

    /**
     * Resolves the string and delegates to the String overload, so both paths build tags the same
     * way.
     */
    override fun addTagInBiddableSection(@StringRes textRes: Int, @ColorRes colorResId: Int) {
        addTagInBiddableSection(resources.getString(textRes), colorResId)
    }

    /**
     * Tags are only ever appended, so a recycled row must call this before re-adding tags or the
     * old ones pile up.
     */
    override fun clearBiddableSectionTags() {
        tagCloud.removeAllViews()
    }

    override var biddableCampaignToggleEnabled: Boolean
        get() = toggle.isEnabled
        set(value) {
            toggle.isEnabled = value
        }

    override fun setBiggableToggleText(@StringRes textRes: Int) {
        toggle.setText(textRes)
    }

    override fun addTagInBiddableSection(text: String, @ColorRes colorResId: Int) {
        // Each call appends one new TagView, even if a tag with the same text already exists.
        tagCloud.addView(TagView.createTag(context, text, ResCache.cachedColor(colorResId, context)))
    }

    override var biddableSectionVisible: Boolean
        get() = biddableBarFrame.visibility == VISIBLE
        set(value) {
            // With the bar shown the header uses the first-item outline drawable, otherwise the
            // single-item outline, so header and bar render as one section.
            biddableBarFrame.visibility = if (value) VISIBLE else GONE
            headerBackground
                .setBackgroundResource(
                    if (value) R.drawable.section_first_item_with_outline
                    else R.drawable.section_single_item_with_outline
                )
        }

    override var biddableCampaignToggleValue: Boolean
        get() = toggle.isChecked
        set(value) {
            toggle.isChecked = value
        }

    override fun setName(name: String) {
        entityName.text = name
    }

    override var iconVisible: Boolean
        get() = imageView.visibility == VISIBLE
        set(value) {
            imageView.visibility = if (value) VISIBLE else GONE
        }

    /**
     * Loads asynchronously into imageView, center-cropped then clipped to a circle, and caches all
     * Glide variants on disk. It does not change iconVisible.
     */
    override fun setIcon(url: String) {
        Glide.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(imageView)
    }

    /**
     * Tints the icon with colorAccent and wraps it in a GroupingIconDrawable before display.
     */
    override fun setIcon(icon: Icon) {
        val iconDrawable = IconDrawable(imageView.context, icon)
            .colorRes(R.color.colorAccent)
        imageView.setImageDrawable(GroupingIconDrawable(context).also {
            it.setIcon(iconDrawable)
        })
    }

    override fun setIcon(res: Int) {
        imageView.setImageResource(res)
    }

    /**
     * Sets the tile VISIBLE each time because hideStaticColumn leaves it INVISIBLE. For example,
     * index 2 fills column3.
     */
    override fun setStaticColumnValue(
        tileIndex: Int,
        title: String,
        reportValue: String,
        boldLabel: Boolean,
        valueState: ColoredValue
    ) {
        reportColumn(tileIndex).apply {
            visibility = View.VISIBLE
            setTitle(title)
            setLabelBold(boldLabel)
            setValue(reportValue, ResCache.cachedColor(valueState.colorResId, this@ReportEntityView.context))
        }
    }

    /**
     * INVISIBLE keeps the tile's layout space, unlike GONE, and clear() wipes its content so a
     * recycled row shows no stale value.
     */
    override fun hideStaticColumn(tileIndex: Int) {
        reportColumn(tileIndex).apply {
            visibility = View.INVISIBLE
            clear()
        }
    }

    /**
     * Valid indexes are 0 to 3. Index 4 or -1 throws NoSuchElementException.
     */
    private fun reportColumn(index: Int): ReportListColumnView = when (index) {
        0 -> column1
        1 -> column2
        2 -> column3
        3 -> column4
        else -> throw NoSuchElementException()
    }

    override fun setProfitState(state: ColoredValue) {
        // SRC_IN replaces the background's colors with the state color while keeping its shape and
        // alpha.
        profitBar.background.setColorFilter(
            ResCache.cachedColor(state.colorResId, context),
            PorterDuff.Mode.SRC_IN
        )
    }


}

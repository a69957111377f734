/*
 * Builds the entity picker's screen on the host activity: a vertical checkbox list and a toolbar
 * with an up button whose title shows selection progress. init must run before updateItems,
 * because it creates the adapter the list uses. Each update turns entities into rows flagged
 * checked when their id is among the selected ids.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.appGrouping
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.sharedUi.modelExtensions.getPluralName
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange
import java.util.UUID
import kotlin.properties.Delegates

class EntitiesSelectorDisplay(val activity: AppCompatActivity) {
    /**
     * A notNull delegate, so reading it before init throws IllegalStateException.
     */
    private var adapter: EntitiesSelectorAdapter by Delegates.notNull<EntitiesSelectorAdapter>()
    var onNavigateBack: () -> Unit = {}

    private fun initRecycler() {
        // Needs R.id.recycler in the activity's current layout, so the content view must be set
        // before init.
        activity.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        activity.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        activity.findViewById<RecyclerView>(R.id.recycler).itemAnimator = ScaleInAnimatorIgnoringOnChange()
    }
    
    private fun initToolbar() {
        activity.setSupportActionBar(activity.findViewById<Toolbar>(R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    fun init(callback: EntitySelectorCallback) {
        adapter = EntitiesSelectorAdapter(callback)
        initRecycler()
        initToolbar()
    }

    /**
     * Example: items A and B with selectedItems [B.id] give rows (A, false) and (B, true); ids not
     * in items are ignored.
     */
    fun updateItems(items: List<Entity>, selectedItems: List<UUID>) = 
            adapter.updateItems(items.map { EntityListItem(it, selectedItems.contains(it.id)) })

    /**
     * Fills the select_entities string with the type's plural name, the selected count and the
     * maximum.
     */
    fun updateTitle(entityType: EntityType, selcted: Int, maxAllowed: Int) {
        val title = activity.getString(R.string.select_entities,
                entityType.appGrouping.getPluralName(activity, emptyList()),
                selcted, maxAllowed)
        // Has no effect while the support action bar is null, as it is before initToolbar has run.
        activity.supportActionBar?.title = title
    }


}

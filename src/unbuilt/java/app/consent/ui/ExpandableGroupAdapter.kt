/*
 * Adds a way to store the current expanded or collapsed state of each group in the shared
 * expandable list state of the base recycler adapter.
 */
package app.consent.ui

import app.expandable.ExpandableRecyclerAdapter
import app.expandable.viewholder.ExpandableChildViewHolder
import app.expandable.viewholder.ExpandableGroupViewHolder
import com.selmemex.mobilesdk.expandable.ExpandableGroup
import com.selmemex.mobilesdk.model.Category

abstract class ExpandableGroupAdapter<GVH : ExpandableGroupViewHolder, CVH : ExpandableChildViewHolder>(groups: List<ExpandableGroup<*>>) :
    ExpandableRecyclerAdapter<GVH?, CVH?>(groups) {

    // Copies each category's current expanded flag into the expandable list state
    fun saveExpandedState() {
        // A new array is built on each call, sized to the current group count; every group must be
        // a Category or the cast throws.
        expandableList.expandedGroupIndexes = BooleanArray(getGroups().size)
        for (i in getGroups().indices) {
            expandableList.expandedGroupIndexes!![i] =
                (getGroups() [i] as Category).isExpanded
        }
    }
}

/*
 * Maps between a flat row index and a position inside a list of groups, where every group
 * collapsed or expanded is tracked in a parallel flag array. A collapsed group takes one row for
 * its header; an expanded one takes the header plus one row per child. getExpandablePosition walks
 * groups from the start, subtracting each group's row count until the index falls inside one, and
 * getFlatPosition sums the rows of earlier groups.
 */
package com.selmemex.mobilesdk.expandable;

import java.util.List;

public class ExpandableGroupList {
    public List<? extends ExpandableGroup> groups;
    /**
     * Indexed like groups and sized once from groups.size() at construction; every group starts
     * collapsed.
     */
    public boolean[] expanded;

    public ExpandableGroupList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
        for (int i =0; i < groups.size(); i++)
        {
            expanded[i] = false;
        }
    }

    /**
     * An expanded group with 3 items spans 4 rows (header plus children); a collapsed group spans
     * 1 whatever its item count.
     */
    private int groupFlatSize(int pos) {
        return this.expanded[pos]
                ? groups.get(pos).getItemCount() + 1
                : 1;
    }

    public int getFlatItemCount() {
        int flatSize = 0;
        for (int i = 0; i < groups.size(); i++) {
            flatSize += groupFlatSize(i);
        }
        return flatSize;
    }

    public ExpandableGroup getGroup(ExpandableListPosition pos) {
        return groups.get(pos.groupPos);
    }

    /**
     * Example with group 0 expanded holding 2 items and group 1 collapsed: flat 0 gives a header
     * (type 2) of group 0, flat 2 gives child 1 (type 1) of group 0, and flat 3 leaves 0 after
     * subtracting 3, so it gives group 1's header with child -1.
     */
    public ExpandableListPosition getExpandablePosition(int flatPos) {
        int flatPosIter = flatPos;

        for (int i =0; i < groups.size(); i++) {
            int currentGroupSize = groupFlatSize(i);

            //If asked for the first element, then it's the header
            if (flatPosIter == 0) {
                // type 2: group header
                return ExpandableListPosition.obtain(2, i, -1, flatPos);
            } else if (flatPosIter < currentGroupSize) {
                // type 1: child item
                return ExpandableListPosition.obtain(1, i, flatPosIter - 1, flatPos);
            } else {
                flatPosIter -= currentGroupSize;
            }
        }
        // Reached when flatPos is at or past getFlatItemCount, since every group's rows have then
        // been subtracted.
        throw new RuntimeException("Unknown state");
    }

    /**
     * Only groupPos is read, so the result is the header row of the group; with group 0 expanded
     * over 2 items, groupPos 1 gives 3.
     */
    public int getFlatPosition(ExpandableListPosition pos) {
        int flatPos = 0;

        for (int i = 0; i < pos.groupPos; i++) {
            flatPos += groupFlatSize(i);
        }

        return flatPos;
    }
}

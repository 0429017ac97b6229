/*
 * Holds one resolved position in a grouped list (group index, child index, flat index and a row
 * type) and hands out instances through obtain. obtain takes an object from a shared static pool
 * when one is there and allocates a new one otherwise, then sets all four fields. Equality and
 * hashing use all four fields.
 */
package com.selmemex.mobilesdk.expandable;

import java.util.ArrayList;

public class ExpandableListPosition {
    /**
     * Shared by all threads; every access is synchronized on this list, and the 5 is only initial
     * capacity, not a limit.
     */
    private static ArrayList<ExpandableListPosition> pool = new ArrayList<>(5);

    public int groupPos;
    public int childPos;
    int flatListPos;
    public int type;

    /**
     * Private so callers go through obtain, which always fills every field.
     */
    private ExpandableListPosition() {

    }

    private static ExpandableListPosition acquireFromPool() {
        synchronized(pool) {
            if (pool.size() > 0) {
                // Removing index 0 shifts the remaining entries, so the oldest pooled object is
                // reused first.
                ExpandableListPosition pooledPosition = pool.remove(0);
                // pooled objects are reset before reuse
                pooledPosition.reset();
                return pooledPosition;
            } else {
                return new ExpandableListPosition();
            }
        }
    }

    public static ExpandableListPosition obtain(int type, int groupPos, int childPos,
                                                int flatListPos) {
        ExpandableListPosition elp = ExpandableListPosition.acquireFromPool();

        elp.type = type;
        elp.groupPos = groupPos;
        elp.childPos = childPos;
        elp.flatListPos = flatListPos;

        return elp;
    }

    private void reset() {
        groupPos = 0;
        childPos = 0;
        flatListPos = 0;
        type = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpandableListPosition that = (ExpandableListPosition) o;

        if (groupPos != that.groupPos) return false;
        if (childPos != that.childPos) return false;
        if (flatListPos != that.flatListPos) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal positions
        // always share a hash code.
        int result = groupPos;
        result = 31 * result + childPos;
        result = 31 * result + flatListPos;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{" +
                "groupPos=" + groupPos +
                ", childPos=" + childPos +
                ", flatListPos=" + flatListPos +
                ", type=" + type +
                '}';
    }
}

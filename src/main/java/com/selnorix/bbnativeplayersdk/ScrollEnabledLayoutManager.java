/*
 * A linear RecyclerView layout manager whose scrolling can be switched off at runtime, and which
 * always asks for extra off-screen layout space.
 */
package com.selnorix.bbnativeplayersdk;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollEnabledLayoutManager extends LinearLayoutManager {
    private boolean _scrollEnabled;

    public ScrollEnabledLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Starts enabled, so it behaves like a plain LinearLayoutManager until
        // setScrollEnabled(false) is called.
        this._scrollEnabled = true;
    }

    public final void setScrollEnabled(boolean flag) {
        _scrollEnabled = flag;
    }

    @Override
    public final boolean canScrollHorizontally() {
        // Both axes need the flag and the base orientation check, so with the flag false neither
        // axis scrolls.
        return this._scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public final boolean canScrollVertically() {
        return this._scrollEnabled && super.canScrollVertically();
    }

    @Override
    protected final int getExtraLayoutSpace(RecyclerView.State state) {
        // A fixed 600 pixels is laid out beyond the visible area, whatever the state.
        return 600;
    }
}

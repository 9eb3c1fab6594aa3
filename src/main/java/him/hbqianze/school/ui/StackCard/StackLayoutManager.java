package him.hbqianze.school.ui.StackCard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items of a RecyclerView out as a stack of cards. The top card is drawn whole; the
 * maxStackCount - 1 cards under it get smaller and stick out by space px each on the align side.
 * A horizontal swipe moves the top card away to the left and brings the next card (the next lower
 * adapter position) forward; swiping back returns it. When the swipe ends the stack settles on
 * the nearest card. Only the cards of the stack are attached; the others are recycled.
 */
public class StackLayoutManager extends RecyclerView.LayoutManager {

    private Config config;
    /**
     * Px swiped from the initial top card; one card per unit (the width inside the padding).
     */
    private int mOffset = 0;
    private RecyclerView mRecyclerView;

    public StackLayoutManager(Config config) {
        this.config = config;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            return;
        }
        mOffset = Math.max(minOffset(), Math.min(maxOffset(), mOffset));
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        int target = Math.max(minOffset(), Math.min(maxOffset(), mOffset + dx));
        int consumed = target - mOffset;
        mOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        int unit = unit();
        if (state == RecyclerView.SCROLL_STATE_IDLE && mRecyclerView != null && unit > 0) {
            int target = Math.round(mOffset / (float) unit) * unit;
            if (target != mOffset) {
                mRecyclerView.smoothScrollBy(target - mOffset, 0);
            }
        }
    }

    private int unit() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The adapter position on top before any swipe.
     */
    private int initialTop() {
        return Math.max(0, Math.min(getItemCount() - 1, config.initialStackCount));
    }

    /**
     * Swiping up to position 0 on top.
     */
    private int maxOffset() {
        return initialTop() * unit();
    }

    /**
     * Swiping back up to the last position on top.
     */
    private int minOffset() {
        return (initialTop() - (getItemCount() - 1)) * unit();
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int unit = unit();
        int count = getItemCount();
        if (unit > 0 && count > 0) {
            float progress = mOffset / (float) unit;
            int deepest = config.maxStackCount - 1;
            int peek = config.space * Math.max(0, deepest);
            // Lowest positions are the deepest cards, so adding in position order draws the top
            // card last, over the others.
            for (int position = 0; position < count; position++) {
                // 0 = top, 1 = right under it, ...; between -1 and 0 the top card is leaving.
                float level = initialTop() - position - progress;
                if (level <= -1 || level >= config.maxStackCount) {
                    continue;
                }
                View card = recycler.getViewForPosition(position);
                addView(card);
                measureChildWithMargins(card, peek, 0);
                int w = getDecoratedMeasuredWidth(card);
                int h = getDecoratedMeasuredHeight(card);
                int baseLeft = getPaddingLeft() + (unit - w - peek) / 2;
                int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
                int left;
                float scale;
                if (level >= 0) {
                    // A card coming up from beyond the deepest place waits there, hidden.
                    float shown = Math.min(level, deepest);
                    left = baseLeft + Math.round(shown * config.space);
                    scale = scaleAt(shown);
                } else {
                    left = baseLeft + Math.round(level * unit);
                    scale = 1f;
                }
                layoutDecoratedWithMargins(card, left, top, left + w, top + h);
                // Scaled about the middle of the align side, so the smaller cards stick out there.
                card.setPivotX(card.getWidth());
                card.setPivotY(card.getHeight() / 2f);
                card.setScaleX(scale);
                card.setScaleY(scale);
            }
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    private float scaleAt(float level) {
        if (level <= 1) {
            return 1f - level * (1f - config.secondaryScale);
        }
        return config.secondaryScale - (level - 1) * config.scaleRatio * (1f - config.secondaryScale);
    }
}

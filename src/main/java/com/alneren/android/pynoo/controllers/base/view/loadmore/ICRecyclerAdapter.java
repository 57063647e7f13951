/*
 * Appends one footer row after the subclass's items. getItemCount adds it unless the state is
 * hidden, getItemViewType gives it VIEW_TYPE_FOOTER, and create and bind send footer positions to
 * FooterHolder and all others to the abstract item methods. Footer state, per-state hints, the
 * no-more text and colour, and the footer click are all kept here and read back by
 * FooterHolder.bind. Every setter therefore notifies the footer position so the row rebinds. The
 * package-private setters are called by ICRecyclerView.
 */
package com.alneren.android.pynoo.controllers.base.view.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alneren.android.pynoo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for an ICRecyclerView: the subclass's items, then one footer row that shows the
 * load-more, no-more or blank state (positions from getBasicItemCount() on are the footer).
 */
public abstract class ICRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the footer row shows; HIDDEN has no footer row. */
    public enum FooterState {
        FOOTER_STATE_HIDDEN, FOOTER_STATE_LOAD_MORE, FOOTER_STATE_LOADING, FOOTER_STATE_NO_MORE, FOOTER_STATE_BLANK
    }

    /** View type of the footer, apart from any the subclass uses. */
    public static final int VIEW_TYPE_FOOTER = -10000;

    /**
     * Starts hidden, so a new adapter reports only its own items until the list sets a footer
     * state.
     */
    private FooterState footerState = FooterState.FOOTER_STATE_HIDDEN;
    /**
     * One text resource per state; calling again for the same state replaces the earlier one.
     */
    private final Map<FooterState, Integer> hints = new HashMap<>();
    private String noMoreText;
    private int noMoreColor;
    private View.OnClickListener footerClick;

    public abstract int getBasicItemCount();

    public abstract int getBasicItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The text resource the footer shows in the given state. */
    public void setHintForState(int stringRes, FooterState state) {
        hints.put(state, stringRes);
        notifyFooter();
    }

    public FooterState getFooterState() {
        return footerState;
    }

    /**
     * The footer always sits at getBasicItemCount(), so the subclass's count must already be
     * current when the state changes.
     */
    void setFooterState(FooterState state) {
        FooterState old = footerState;
        footerState = state;
        // Hidden to shown adds a row. For example, with 10 items, going to LOAD_MORE inserts
        // position 10 and getItemCount becomes 11, so the notification matches the new count.
        if (old == FooterState.FOOTER_STATE_HIDDEN && state != FooterState.FOOTER_STATE_HIDDEN) {
            notifyItemInserted(getBasicItemCount());
        } else if (old != FooterState.FOOTER_STATE_HIDDEN && state == FooterState.FOOTER_STATE_HIDDEN) {
            // Shown to hidden removes the row at position 10, matching the count's drop back to
            // 10.
            notifyItemRemoved(getBasicItemCount());
        } else {
            // Changes between visible states keep the count, so only a rebind is needed.
            notifyFooter();
        }
    }

    void setNoMoreText(String text, int color) {
        noMoreText = text;
        noMoreColor = color;
        notifyFooter();
    }

    void setFooterClick(View.OnClickListener listener) {
        footerClick = listener;
    }

    private void notifyFooter() {
        // While hidden there is no footer row to rebind.
        if (footerState != FooterState.FOOTER_STATE_HIDDEN) {
            notifyItemChanged(getBasicItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount() + (footerState == FooterState.FOOTER_STATE_HIDDEN ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the basic count, here just the footer, never reach
        // getBasicItemViewType.
        return position >= getBasicItemCount() ? VIEW_TYPE_FOOTER : getBasicItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ic_recycler_footer, parent, false));
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder type, so a subclass's own holders never see the footer's position.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        final TextView text;
        final int defaultColor;

        FooterHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.ic_footer_progress);
            text = (TextView) itemView.findViewById(R.id.ic_footer_text);
            // Saved at inflation so bind can restore it; a recycled footer may still carry the
            // no-more colour.
            defaultColor = text.getCurrentTextColor();
        }

        void bind() {
            // LOAD_MORE also shows the spinner, because ICRecyclerView switches to LOADING as soon
            // as the footer comes into view.
            boolean loading = footerState == FooterState.FOOTER_STATE_LOADING || footerState == FooterState.FOOTER_STATE_LOAD_MORE;
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            text.setTextColor(defaultColor);
            Integer hint = hints.get(footerState);
            // Order of text: custom no-more text and colour first, then the hint set for this
            // state, then the built-in loading or no-more strings, else blank.
            if (footerState == FooterState.FOOTER_STATE_NO_MORE && noMoreText != null) {
                text.setText(noMoreText);
                text.setTextColor(noMoreColor);
            } else if (hint != null) {
                text.setText(hint);
            } else if (loading) {
                text.setText(R.string.ic_recycler_loading_more);
            } else if (footerState == FooterState.FOOTER_STATE_NO_MORE) {
                text.setText(R.string.ic_recycler_no_more);
            } else {
                text.setText("");
            }
            // Only the no-more footer takes taps; in every other state the listener is cleared.
            itemView.setOnClickListener(footerState == FooterState.FOOTER_STATE_NO_MORE ? footerClick : null);
            // Set after the listener because attaching a non-null listener also makes the view
            // clickable; this keeps it clickable only in NO_MORE with a listener present.
            itemView.setClickable(footerState == FooterState.FOOTER_STATE_NO_MORE && footerClick != null);
        }
    }
}

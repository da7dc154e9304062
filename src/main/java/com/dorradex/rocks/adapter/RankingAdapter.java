/*
 * Shows ranking rows in a RecyclerView, where each RankingEntry is either a player's row or a
 * placeholder that shows only a loading indicator. onBindViewHolder and the static bind both go
 * through bindEntry, so a row view outside the list can be filled in the same way. The adapter
 * keeps the caller's list by reference, so changes to it show up only after the adapter is
 * notified.
 */
package com.dorradex.rocks.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.view.ProfileImage;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {

    private ArrayList<RankingEntry> entries;

    public RankingAdapter(ArrayList<RankingEntry> entries) {
        this.entries = entries;
    }

    public static void bind(View view, RankingEntry entry) {
        // The fresh ViewHolder binds the children by id, so view must contain the row_rank ids.
        bindEntry(new ViewHolder(view), entry);
    }

    private static void bindEntry(ViewHolder vh, RankingEntry entry) {
        // A loading entry has a null user, so the text fields are skipped and keep their old
        // values; only visibility changes.
        if (!entry.loading) {
            vh.rank.setText(entry.rank != 0 ? String.valueOf(entry.rank) : "/");
            // Drops the previous binding's image before the new user is set.
            vh.profile.setImageDrawable(null);
            vh.profile.setUser(entry.user);
            vh.name.setText(entry.user.displayName());
            // For example, rank 5 with score 120 shows "120", rank 5 with score 0 shows "/", and
            // rank 0 always shows "/".
            Object score = entry.rank != 0 ? (entry.user.score == 0 ? "/" : Integer.valueOf(entry.user.score)) : "/";
            vh.score.setText(String.valueOf(score));
        }
        vh.wrapper.setVisibility(entry.loading ? View.GONE : View.VISIBLE);
        vh.loadingIndicator.setVisibility(entry.loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RankingEntry entry = entries.get(position);
        // The tag lets code that holds only the row view find the entry it shows.
        holder.itemView.setTag(entry);
        bindEntry(holder, entry);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rank_wrapper)
        public View wrapper;

        @BindView(R.id.loading_indicator2)
        public View loadingIndicator;

        @BindView(R.id.rank)
        public TextView rank;

        @BindView(R.id.profile)
        public ProfileImage profile;

        @BindView(R.id.name)
        public TextView name;

        @BindView(R.id.score)
        public TextView score;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields below through the generated binding.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class RankingEntry {
        public final int rank;
        public final Player user;
        /**
         * Not final, so it can change after construction; in this code only loadingEntry sets it.
         */
        public boolean loading = false;

        public RankingEntry(int rank, Player user) {
            this.rank = rank;
            this.user = user;
        }

        public static RankingEntry loadingEntry() {
            // Rank -1 and a null user are never read, because bindEntry skips both while loading
            // is true.
            RankingEntry entry = new RankingEntry(-1, null);
            entry.loading = true;
            return entry;
        }
    }
}

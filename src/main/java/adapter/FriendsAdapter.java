/*
 * Binds friend rows from two lists: items is the full list, and shown is the visible subset. Every
 * RecyclerView position, including those in the click handlers and in setUserId, indexes shown.
 * setItems and filter rebuild shown and redraw every row, while setUserId changes one row's data
 * in place without a redraw. onBindViewHolder first resets a row, then wires its two click
 * handlers, then hands the views to the listener, so the listener has to be set before binding for
 * names, avatars and statuses to be filled.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.account.CardInfo;

/**
 * Friend rows. A row only shows its defaults; on every bind it asks the listener to fill its name,
 * avatar and status, which arrive later. filter shows the friends whose name holds the keyword.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
    private final Context context;
    /**
     * The unfiltered list that filter searches. setItems stores the caller's list itself, so later
     * changes the caller makes to it show up at the next filter.
     */
    private List<CardInfo> items;
    /**
     * Always a fresh ArrayList, so filtering never changes items, but it holds the same CardInfo
     * objects.
     */
    private List<CardInfo> shown;
    private FriendsAdapterListener listener;

    public FriendsAdapter(Context context, List<CardInfo> items) {
        this.context = context;
        this.items = items;
        this.shown = new ArrayList<>(items);
    }

    public void setListener(FriendsAdapterListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<CardInfo> items) {
        this.items = items;
        this.shown = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Stores the resolved app user id on the row at this position of the shown list.
     */
    public void setUserId(String userId, int position) {
        if (position >= 0 && position < shown.size()) {
            // The id goes into the description field of an object shared with items, so it
            // survives later filters. No notify is sent, so the row is not redrawn.
            shown.get(position).setDescription(userId);
        }
    }

    /**
     * A null or empty keyword shows every friend; otherwise those whose name (once loaded) holds it,
     * ignoring case.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void filter(String keyword) {
        shown = new ArrayList<>();
        // Trimming makes a keyword of only spaces count as empty, which shows everyone. For
        // example, " Ann " becomes "ann" and matches a code "JoAnne"; Locale.ROOT keeps the
        // lowercasing independent of the device language.
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (CardInfo item : items) {
            // The code field is what the row shows as the name; friends whose code is still null
            // are hidden by any non-empty keyword.
            if (key.isEmpty() || (item.getCode() != null && item.getCode().toLowerCase(Locale.ROOT).contains(key))) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.row_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        CardInfo item = shown.get(position);
        // A recycled row starts again from its defaults.
        holder.name.setText(item.getCode());
        holder.avatar.setImageResource(R.drawable.default_avatar);
        holder.status.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.onlineDot.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows
            // move after filter or setItems. NO_POSITION means the row is leaving, so the tap is
            // dropped.
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(shown.get(at), at);
        });
        holder.invite.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onInviteClick(shown.get(at));
        });
        // Runs after the resets above, so whatever the listener sets is not overwritten by the
        // defaults.
        if (listener != null) {
            listener.onHeaderBind(item, holder.name, holder.avatar);
            listener.onStatusBind(item, holder.online, holder.status, holder.progress, holder.onlineDot);
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * Looks up each child view once per inflated row, so every later bind reuses these references.
     */
    static class FriendViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView online;
        final TextView status;
        final View progress;
        final View onlineDot;
        final View invite;

        FriendViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_friendRow);
            name = view.findViewById(R.id.name_friendRow);
            online = view.findViewById(R.id.online_friendRow);
            status = view.findViewById(R.id.status_friendRow);
            progress = view.findViewById(R.id.progress_friendRow);
            onlineDot = view.findViewById(R.id.onlineDot_friendRow);
            invite = view.findViewById(R.id.invite_friendRow);
        }
    }

    public interface FriendsAdapterListener {
        void onHeaderBind(CardInfo cardInfo, TextView nameView, ImageView avatarView);

        void onStatusBind(CardInfo cardInfo, TextView onlineView, TextView statusView, View progress, View onlineDot);

        void onInviteClick(CardInfo cardInfo);

        void onItemClick(CardInfo cardInfo, int position);
    }
}

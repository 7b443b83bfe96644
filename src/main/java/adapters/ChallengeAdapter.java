/*
 * Keeps ChallengeItem rows in a list of its own that only add, remove and clear change. The first
 * two send single insert or removal notifications, so the list animates one row; clear redraws
 * everything. Binding loads the sender's avatar, formats the message and fee, and sets a click
 * handler that resolves the row's position only when it is tapped.
 */
package adapters;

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

import app.account.AvatarLoader;
import app.account.ShareUtils;
import util.ChallengeItem;

/**
 * Incoming room invitations from friends: who sent it and the entry fee. Tapping a row hands its
 * item to the click listener.
 */
public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {
    private final Context context;
    /**
     * Final and private: its contents change only through add, remove and clear, so each change is
     * paired with a notification.
     */
    private final List<ChallengeItem> items = new ArrayList<>();
    private OnItemClickListener onItemClick;

    public ChallengeAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void add(ChallengeItem item) {
        items.add(item);
        // The item is appended, so its index is the new size minus one.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Out-of-range positions (e.g. NO_POSITION from a row already gone) are ignored.
     */
    public void remove(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChallengeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChallengeViewHolder(LayoutInflater.from(context).inflate(R.layout.row_challenge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChallengeViewHolder holder, int position) {
        ChallengeItem item = items.get(position);
        AvatarLoader.loadAvatar(context, holder.avatar, item.getAvatar());
        // The message formats the sender's name. For the fee, 25000 reaches the threshold 10000
        // and becomes "25 K", then "25K" once spaces are stripped; 9500 stays "9500"; 0 or less
        // shows the not-available string.
        holder.message.setText(context.getString(R.string.challengeRowMessage, item.getName()));
        // Spaces are stripped from the formatted amount, as the room dialogs do.
        if (item.getEntryFee() > 0)
            holder.fee.setText(context.getString(R.string.challengeRowFee, ShareUtils.formatAmount(item.getEntryFee(), 10000).replace(" ", "")));
        else
            holder.fee.setText(R.string.entryfeena);
        holder.itemView.setOnClickListener(v -> {
            // Resolved at tap time, because removals shift the rows after this one. A row being
            // removed reports NO_POSITION and its tap is ignored.
            int at = holder.getBindingAdapterPosition();
            if (onItemClick != null && at != RecyclerView.NO_POSITION) onItemClick.onItemClick(items.get(at));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's three views, looked up once per inflated layout.
     */
    static class ChallengeViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView message;
        final TextView fee;

        ChallengeViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_challengeRow);
            message = view.findViewById(R.id.message_challengeRow);
            fee = view.findViewById(R.id.fee_challengeRow);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ChallengeItem item);
    }
}

/*
 * Shows avatar strings in a grid, loading each image through AvatarLoader and marking the one
 * equal to selected with the view's selected state. The tap handler is set once per holder and
 * resolves the position when tapped. onAvatarClick then moves selected, redraws only the old and
 * new cells, and reports the new choice.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import app.account.AvatarLoader;

import java.util.List;

/**
 * Grid of avatars. The chosen one is highlighted; a tap moves the highlight and tells the
 * listener.
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarHolder> {

    public interface AvatarSelectListener {
        void onAvatarSelected(String avatarImage);
    }

    private final Context context;
    private final List<String> avatars;
    /**
     * May be null or not in avatars; then no cell is highlighted until a tap.
     */
    private String selected;
    private AvatarSelectListener listener;

    public AvatarAdapter(Context context, List<String> avatars, String selected) {
        this.context = context;
        this.avatars = avatars;
        this.selected = selected;
    }

    public void setListener(AvatarSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AvatarHolder holder = new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false));
        holder.itemView.setOnClickListener(v -> onAvatarClick(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarHolder holder, int position) {
        String avatar = avatars.get(position);
        AvatarLoader.loadAvatar(context, holder.image, avatar);
        // avatar is the receiver of equals, so a null selected simply gives false.
        holder.image.setSelected(avatar.equals(selected));
    }

    private void onAvatarClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // indexOf returns the first equal entry, or -1 when nothing was selected; in that case
        // only the tapped cell is redrawn. Tapping the cell already chosen notifies the same
        // position twice and reports it again.
        int previous = avatars.indexOf(selected);
        selected = avatars.get(position);
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onAvatarSelected(selected);
        }
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        AvatarHolder(View itemView) {
            super(itemView);
            // The item layout's root is itself the ImageView, so the cast needs no lookup; a
            // different root type would throw here.
            image = (ImageView) itemView;
        }
    }
}

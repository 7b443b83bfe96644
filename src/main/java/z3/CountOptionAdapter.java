/*
 * Shows option strings as text tiles in a RecyclerView and tracks one selected string. Binding
 * marks a tile selected when its text equals that value. A click is wired once per holder; it
 * replaces the value, rebinds the old and new tiles, and passes the new value to the listener if
 * one is set.
 */
package z3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import java.util.List;

/**
 * Grid of number tiles. The chosen one is highlighted; a tap moves the highlight and tells the
 * listener.
 */
public class CountOptionAdapter extends RecyclerView.Adapter<CountOptionAdapter.OptionHolder> {

    public interface OptionSelectListener {
        void onOptionSelected(String selectedOption);
    }

    private final Context context;
    private final List<String> options;
    private String selected;
    private OptionSelectListener listener;

    public CountOptionAdapter(Context context, List<String> options, String selected) {
        this.context = context;
        this.options = options;
        this.selected = selected;
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OptionHolder holder = new OptionHolder(LayoutInflater.from(context).inflate(R.layout.item_count_option, parent, false));
        // The position is read when the click happens, not when the holder is created, so it stays
        // right after items move.
        holder.itemView.setOnClickListener(v -> onOptionClick(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        String option = options.get(position);
        holder.text.setText(option);
        holder.text.setSelected(option.equals(selected));
    }

    private void onOptionClick(int position) {
        // NO_POSITION arrives when the holder's item is gone or not yet laid out, and the tap is
        // then dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Looked up before the assignment. With options A, B, C and B selected, tapping C gives
        // previous 1, so tiles 1 and 2 rebind. When nothing matches, indexOf gives -1 and only the
        // tapped tile is refreshed.
        int previous = options.indexOf(selected);
        selected = options.get(position);
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onOptionSelected(selected);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView, or this cast fails.
            text = (TextView) itemView;
        }
    }
}

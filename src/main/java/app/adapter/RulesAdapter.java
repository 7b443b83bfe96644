/*
 * Shows each string in rules as one row, numbered from 1 by its position. The inflater is made
 * once from the context and reused for every row. The list is read on every bind and count, so it
 * should not change without a notify.
 */
package app.adapter;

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
 * The rules page of how to play: one numbered row per rule.
 */
public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleHolder> {
    private final LayoutInflater inflater;
    private final List<String> rules;

    public RulesAdapter(Context context, List<String> rules) {
        this.inflater = LayoutInflater.from(context);
        this.rules = rules;
    }

    @NonNull
    @Override
    public RuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RuleHolder(inflater.inflate(R.layout.item_rule, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RuleHolder holder, int position) {
        // Positions start at 0, so the first rule reads "1. " followed by its text.
        holder.text.setText((position + 1) + ". " + rules.get(position));
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    static class RuleHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RuleHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.rule_text);
        }
    }
}

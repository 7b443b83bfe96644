/*
 * Offers player counts 1 to 5 in a four-column grid inside a full-width dialog and reports the
 * chosen count as a string. Tapping an option cancels the dialog, stores the choice and then calls
 * the CountListener, while the close button only cancels. The listener is read when an option is
 * tapped, so it can be set at any time.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import app.account.SpacingItemDecoration;

import z3.CountOptionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerCountDialog extends Dialog {
    private final Context context;

    public interface CountListener {
        /**
         * Notifies the hosting screen when the user chooses a player count.
         *
         * @param count selected number of players as displayed in the option grid
         */
        void onCountSelected(String count);
    }

    /**
     * May be null, and then a choice only closes the dialog.
     */
    private CountListener listener;

    /**
     * Inner class, so listener and cancel() resolve against the enclosing dialog, which is the
     * same object as the dialog field.
     */
    class CountSelectionListener implements CountOptionAdapter.OptionSelectListener {
        final PlayerCountDialog dialog;

        CountSelectionListener(PlayerCountDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onOptionSelected(String selectedOption) {
            // Cancels before notifying, so the listener runs while the dialog is already closing.
            // cancel() also fires any cancel listener set on the dialog.
            PlayerCountDialog.this.cancel();
            dialog.selectedCount = selectedOption;
            if (listener != null) {
                listener.onCountSelected(selectedOption);
            }
        }
    }

    /**
     * Labels are strings because the adapter and the listener take the text as shown. With four
     * columns, "5" falls onto a second row.
     */
    private List<String> getCountOptions() {
        List<String> options = new ArrayList<>();
        Collections.addAll(options, "1", "2", "3", "4", "5");
        return options;
    }

    private void onCloseClick(View v) {
        this.cancel();
    }

    /**
     * Starts as null and is handed to the adapter only in onCreate.
     */
    private String selectedCount;

    public PlayerCountDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_player_count_selector);
        try {
            WindowManager.LayoutParams layoutPrams = null;
            if (getWindow() != null) {
                layoutPrams = getWindow().getAttributes();
            }
            if (layoutPrams != null) {
                layoutPrams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutPrams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutPrams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.findViewById(R.id.close_countDialog).setOnClickListener(this::onCloseClick);
        RecyclerView gridView = this.findViewById(R.id.imageGridView);
        // The span count of 4 in the decoration matches the grid's four columns.
        gridView.addItemDecoration(new SpacingItemDecoration(4, context.getResources().getDimensionPixelSize(R.dimen.homeTileTextLeftPadding), false));
        CountOptionAdapter adapter = new CountOptionAdapter(context, this.getCountOptions(), this.selectedCount);
        adapter.setListener(new CountSelectionListener(PlayerCountDialog.this));
        gridView.setLayoutManager(new GridLayoutManager(context, 4));
        gridView.setAdapter(adapter);
    }
}

/*
 * A sliding dialog that builds its list in onCreate from the CsvDataLoader map of country code to
 * name and the profile's current code. onCreate reads profile once, so setProfile and
 * setOnPlayerPicked are meant to come before the dialog is first shown. A tapped row calls
 * onCountryPicked, which stores the code on the profile and forwards the profile to the listener.
 * The dialog itself calls cancel only from the close button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import app.account.AvatarLoader;
import app.account.CsvDataLoader;
import app.model.PlayerProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The country picker (named after its place in the home screen's dialogs): lists the countries of
 * data.csv; a tap sets the country code on the profile and hands the profile to the callback,
 * which closes the dialog. Close only cancels.
 */
public class MatchDialog extends Dialog {

    public interface OnPlayerPickedListener {
        void onPlayerPicked(PlayerProfile player);
    }

    private final Context context;
    /**
     * May stay null: a tap then still reaches the listener, with null, and no row is highlighted.
     */
    private PlayerProfile profile;
    private OnPlayerPickedListener onPlayerPicked;

    public MatchDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    public void setOnPlayerPicked(OnPlayerPickedListener onPlayerPicked) {
        this.onPlayerPicked = onPlayerPicked;
    }

    private void onCountryPicked(String code) {
        if (profile != null) {
            // Changes the caller's own profile object, so the new code is visible to the caller
            // even before the callback runs.
            profile.setC(code);
        }
        if (onPlayerPicked != null) {
            onPlayerPicked.onPlayerPicked(profile);
        }
    }

    private void onCloseClick(View v) {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_selector);
        try {
            // Widens the dialog to the full screen width with its height fitted to the content.
            // Any failure here is only logged, so the dialog still opens at its default size.
            WindowManager.LayoutParams layoutParams = (getWindow() != null ? getWindow().getAttributes() : null);
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.close_countryDialog).setOnClickListener(this::onCloseClick);
        RecyclerView countryList = findViewById(R.id.countryList);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        // The current code is read once here; a later setProfile does not move the highlight.
        countryList.setAdapter(new CountryAdapter(this, CsvDataLoader.getInstance().getMap(),
                profile != null ? profile.getC() : null));
    }

    /**
     * One row a country, in the file's order; the profile's current country is highlighted.
     */
    static class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {
        private final MatchDialog dialog;
        private final List<String> codes;
        private final List<String> names;
        private final String current;

        CountryAdapter(MatchDialog dialog, Map<String, String> countries, String current) {
            this.dialog = dialog;
            // Keys and values are copied into parallel lists in the map's iteration order, so
            // codes.get(i) is the code of names.get(i).
            this.codes = new ArrayList<>(countries.keySet());
            this.names = new ArrayList<>(countries.values());
            this.current = current;
        }

        @NonNull
        @Override
        public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CountryHolder holder = new CountryHolder(LayoutInflater.from(dialog.context).inflate(R.layout.item_country, parent, false));
            holder.itemView.setOnClickListener(v -> {
                // Resolved at tap time; NO_POSITION means the row is leaving, and the tap is
                // ignored.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    dialog.onCountryPicked(codes.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
            String code = codes.get(position);
            holder.name.setText(names.get(position));
            // Drives the row's highlight. A null current matches no code, and recycled rows are
            // cleared because the value is set on every bind.
            holder.itemView.setSelected(code.equals(current));
            // A resource id of 0 or less means the app has no flag for this country.
            int flagRes = AvatarLoader.getFlagResource(dialog.context, code);
            if (flagRes > 0) {
                holder.flag.setVisibility(View.VISIBLE);
                holder.flag.setImageResource(flagRes);
            } else {
                // GONE rather than INVISIBLE, so the name takes the flag's space. It is also
                // needed to hide a flag left on a recycled row.
                holder.flag.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return codes.size();
        }

        static class CountryHolder extends RecyclerView.ViewHolder {
            final ImageView flag;
            final TextView name;

            CountryHolder(View itemView) {
                super(itemView);
                flag = itemView.findViewById(R.id.flag_countryItem);
                name = itemView.findViewById(R.id.name_countryItem);
            }
        }
    }
}

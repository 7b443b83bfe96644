/*
 * Shows one player's profile card in a full-width sliding dialog. The constructor only stores its
 * arguments, but it fills a missing country from the stats and a missing stats object with an
 * empty UserStats, so onCreate can read stats without null checks. onCreate then fills the layout
 * in order: avatar and name, flag and country, level and experience, then each mode's row through
 * showModeStats.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cat.mycards.R;

import app.account.AvatarLoader;
import app.account.CsvDataLoader;
import app.model.ModeStats;
import app.model.UserStats;

/**
 * A player's profile card: avatar, name, country, level and the stats of both modes. Edit shows
 * only for an editable profile with a callback, and only calls back; close cancels.
 */
public class PlayerInfoDialog extends Dialog {

    /**
     * The caller implements this for an editable profile; the dialog calls edit() and does nothing
     * else, so closing is left to the caller.
     */
    public interface GameStartCallback {
        void edit();
    }

    private final Context context;
    private final String avatar, name, country;
    private final UserStats stats;
    private final boolean editable;
    private final GameStartCallback callback;

    /**
     * position and isOnline are taken as the callers pass them (always 0 and false) and not shown.
     * A null country falls back to the one stored with the stats.
     */
    public PlayerInfoDialog(Context context, String avatar, String name, String country, UserStats stats,
                            boolean editable, int position, boolean isOnline, GameStartCallback callback) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.avatar = avatar;
        this.name = name;
        // For example, a null country with stats.getC() "FR" gives "FR". If both are null the
        // field stays null, and onCreate then hides the country name.
        this.country = country != null ? country : (stats != null ? stats.getC() : null);
        // A null stats becomes an empty UserStats, so level and experience show 0 and both mode
        // rows go through showModeStats' empty fallback.
        this.stats = stats != null ? stats : new UserStats();
        this.editable = editable;
        this.callback = callback;
    }

    private void onEditClick(View v) {
        if (callback != null) {
            callback.edit();
        }
    }

    private void onCloseClick(View v) {
        cancel();
    }

    /**
     * Takes the three TextView ids of one mode's row. A mode with no stats yet shows 0, 0 and 0
     * through a fresh ModeStats instead of failing on null.
     */
    private void showModeStats(ModeStats modeStats, int played, int won, int best) {
        if (modeStats == null) {
            modeStats = new ModeStats();
        }
        ((TextView) findViewById(played)).setText(String.valueOf(modeStats.getP()));
        ((TextView) findViewById(won)).setText(String.valueOf(modeStats.getW()));
        ((TextView) findViewById(best)).setText(String.valueOf(modeStats.getBs()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_info);
        try {
            // getWindow() is checked before use. The try lets a failing size change leave the
            // default size without stopping the rest of onCreate.
            WindowManager.LayoutParams layoutParams = (getWindow() != null ? getWindow().getAttributes() : null);
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AvatarLoader.loadAvatar(context, findViewById(R.id.profileImage_playerInfo), avatar);
        ((TextView) findViewById(R.id.name_playerInfo)).setText(name);

        TextView countryName = findViewById(R.id.country_playerInfo);
        ImageView flag = findViewById(R.id.flag_playerInfo);
        // The flag is made visible and set only when a positive resource id comes back; otherwise
        // it keeps whatever visibility the layout gives it.
        int flagRes = AvatarLoader.getFlagResource(context, country);
        if (flagRes > 0) {
            flag.setVisibility(View.VISIBLE);
            flag.setImageResource(flagRes);
        }
        if (country != null && !country.isEmpty()) {
            // An unknown code is shown as the raw code, as in the name selector.
            String countryText = CsvDataLoader.getInstance().getMap().get(country);
            countryName.setText(countryText != null ? countryText : country);
        } else {
            // A null or empty country hides the name view rather than showing blank text.
            countryName.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.level_playerInfo)).setText(context.getString(R.string.levelValue, stats.getL()));
        ((TextView) findViewById(R.id.xp_playerInfo)).setText(context.getString(R.string.xpValue, stats.getXp()));
        showModeStats(stats.getCm(), R.id.playedComputer_playerInfo, R.id.wonComputer_playerInfo, R.id.bestComputer_playerInfo);
        showModeStats(stats.getMm(), R.id.playedMulti_playerInfo, R.id.wonMulti_playerInfo, R.id.bestMulti_playerInfo);

        View edit = findViewById(R.id.edit_playerInfo);
        // Edit shows only when the profile is editable and a callback exists. The click listener
        // is attached either way, and onEditClick checks callback again.
        edit.setVisibility(editable && callback != null ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(this::onEditClick);
        findViewById(R.id.close_playerInfo).setOnClickListener(this::onCloseClick);
    }
}

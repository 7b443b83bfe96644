/*
 * Lets the user edit a player profile in a full-width dialog. It has a name field capped at 25
 * characters with a live counter, a country row with a flag, and an avatar. Continue validates the
 * name and writes the trimmed text into the profile with setN before handing the profile to the
 * listener. The country row and the avatar only pass the profile to the listener. updatePlayer
 * then rebinds country and avatar while keeping the typed name. setPlayer supplies the profile
 * before the dialog is shown and onCreate binds it, while showPlayer rebinds every field once the
 * views exist.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cat.mycards.R;
import com.cat.mycards.customView.CustomFontEditText;

import app.model.PlayerProfile;

import app.account.AvatarLoader;
import app.account.CsvDataLoader;
import app.account.ToastHelper;

import java.util.Objects;

public class NameSelectorDialog extends Dialog {

    public interface NameSelectorListener {
        void onSave(PlayerProfile playerProfile);

        void cancel();

        void onCountryClick(PlayerProfile playerProfile);

        void onProfileClick(PlayerProfile playerProfile);
    }

    /**
     * Static watcher that rewrites the counter as the raw length over 25 after every edit. Spaces
     * count, so "  Ann " shows 6/25.
     */
    static class CharCountWatcher implements TextWatcher {
        final NameSelectorDialog dialog;

        CharCountWatcher(NameSelectorDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dialog.charCounter.setText(s.length() + "/25");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Checks in order for a name that is blank after trimming, longer than 25, and a missing
     * profile. Only when all three checks pass is the profile changed. Example: "  Ann " passes
     * and setN receives "Ann"; "   " shows the blank-name warning.
     */
    private boolean validateName() {
        if (Objects.requireNonNull(nameInput.getText()).toString().trim().length() <= 0) {
            ToastHelper.getInstance().showMessage(context.getString(R.string.nameFieldWarning), false);
            return false;
        } else if (nameInput.getText().toString().length() > 25) {
            ToastHelper.getInstance().showMessage("Name can not be longer then 25 characters.", false);
            nameInput.setText("");
            return false;
        } else {
            // With no profile the save fails with no message.
            if (this.player == null) {
                return false;
            }
            this.player.setN(nameInput.getText().toString().trim());
            return true;
        }
    }

    private void onSaveClick(View v) {
        // The listener hears nothing when validation fails.
        if (validateName()) {
            if (listener != null) {
                listener.onSave(player);
            }
        }
    }

    private void onCancelClick(View v) {
        if (listener != null) {
            listener.cancel();
        }
    }

    private void onCountryClick(View v) {
        if (listener != null) {
            listener.onCountryClick(player);
        }
    }

    private void onProfileClick(View v) {
        if (listener != null) {
            listener.onProfileClick(player);
        }
    }

    private final Context context;
    private ImageView profileImage;

    private CustomFontEditText nameInput;
    private NameSelectorListener listener;
    private PlayerProfile player;
    private TextView charCounter, countryName;
    private ImageView countryFlag;

    private void bindPlayer(PlayerProfile playerProfile) {
        // Null is ignored. getN() must be non-null here, because its length feeds the counter. The
        // filter is set before the text, so a longer stored value is cut to 25 characters.
        if (playerProfile == null) {
            return;
        }
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        charCounter.setText(playerProfile.getN().length() + "/25");
        this.nameInput.setText(playerProfile.getN());
        // Moves the cursor to the end of the restored text.
        this.nameInput.setSelection(Objects.requireNonNull(nameInput.getText()).length());
        bindPicked(playerProfile);
    }

    /**
     * Shows the profile's country and avatar; the name field is left as it is.
     */
    private void bindPicked(PlayerProfile playerProfile) {
        // A null or empty getC value shows the select-country prompt with no flag.
        if (playerProfile.getC() != null && !playerProfile.getC().isEmpty()) {
            CharSequence countryNameText = CsvDataLoader.getInstance().getMap().get(playerProfile.getC());
            // A value missing from the CsvDataLoader map is shown as it stands.
            if (countryNameText == null) {
                countryNameText = playerProfile.getC();
            }
            countryName.setText(countryNameText);
            int flagRes = AvatarLoader.getFlagResource(context, playerProfile.getC());
            // A resource id of 0 or less hides the flag view, so an earlier flag image is not left
            // showing.
            if (flagRes > 0) {
                countryFlag.setVisibility(View.VISIBLE);
                countryFlag.setImageResource(flagRes);
            } else {
                countryFlag.setVisibility(View.GONE);
            }
        } else {
            countryFlag.setVisibility(View.GONE);
            countryName.setText(R.string.selectCountry);
        }
        // Loaded whatever getC holds.
        AvatarLoader.loadAvatar(context, this.profileImage, playerProfile.getA());
    }

    /**
     * Rebinds every field, the name included, so it needs the views from onCreate and replaces
     * anything the user typed.
     */
    public void showPlayer(PlayerProfile playerProfile) {
        this.player = playerProfile;
        bindPlayer(playerProfile);
    }

    /**
     * Takes what a picker handed back (country, avatar) and keeps the name typed so far, which is
     * set on the profile only by Continue.
     */
    public void updatePlayer(PlayerProfile playerProfile) {
        this.player = playerProfile;
        bindPicked(playerProfile);
    }

    public NameSelectorDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(NameSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the profile. Call it before the dialog is shown, because onCreate binds it.
     */
    public void setPlayer(PlayerProfile player) {
        this.player = player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_name_selector);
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
        profileImage = this.findViewById(R.id.profileImage);
        nameInput = this.findViewById(R.id.nameEditText);
        countryName = this.findViewById(R.id.countrySelector_nameSelector);
        countryFlag = this.findViewById(R.id.flag_nameSelector);
        charCounter = this.findViewById(R.id.limitOfCharacter);
        nameInput.addTextChangedListener(new CharCountWatcher(NameSelectorDialog.this));

        Button continueButton = findViewById(R.id.call_continue);
        continueButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        continueButton.setOnClickListener(this::onSaveClick);
        this.findViewById(R.id.call_skip).setOnClickListener(this::onCancelClick);
        this.findViewById(R.id.countryParent).setOnClickListener(this::onCountryClick);
        this.profileImage.setOnClickListener(this::onProfileClick);
        // Runs after the watcher is added, so the counter also reflects the text set here.
        this.bindPlayer(player);
    }

}

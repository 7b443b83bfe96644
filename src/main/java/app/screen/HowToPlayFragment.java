/*
 * Shows one of three help pages, chosen by the "state" argument set in newInstance. onViewCreated
 * binds the views, fills the rule list from a string array resource, and then calls showState,
 * which hides all three pages and shows the chosen one.
 */
package app.screen;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import java.util.Arrays;
import java.util.List;

import app.adapter.RulesAdapter;

public class HowToPlayFragment extends Fragment {
    private LinearLayout aboutLayout;
    private ScrollView controlsView;
    private RecyclerView rulesList;
    private RulesAdapter rulesAdapter;
    private TextView helpText;

    /**
     * The index is kept in the fragment arguments, so the same page comes back when the view is
     * rebuilt.
     */
    public static HowToPlayFragment newInstance(int startIndex) {
        HowToPlayFragment fragment = new HowToPlayFragment();
        Bundle args = new Bundle();
        args.putInt("state", startIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing arguments mean page 0. Example: 0 shows the about text, 1 the rule list, and 2 or
     * any other value, including a negative one, shows the controls.
     */
    private void showState() {
        aboutLayout.setVisibility(View.GONE);
        rulesList.setVisibility(View.GONE);
        controlsView.setVisibility(View.GONE);
        int state = 0;
        if (getArguments() != null)
            state = getArguments().getInt("state", 0);
        View active;
        if (state == 0) {
            active = aboutLayout;
            String text = getResources().getString(R.string.about1);
            // The null image getter and tag handler mean the HTML gets no custom image or tag
            // handling.
            helpText.setText(Html.fromHtml(text, null, null));
        } else if (state == 1) {
            active = rulesList;
        } else {
            active = controlsView;
        }
        active.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_how_to_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        aboutLayout = view.findViewById(R.id.about_frag);
        rulesList = view.findViewById(R.id.rules_frag);
        controlsView = view.findViewById(R.id.controls_frag);
        helpText = view.findViewById(R.id.help);

        // setup rule list
        List<String> rules = Arrays.asList(getResources().getStringArray(R.array.rulelist));
        // Each rule is one entry of the rulelist array, in order.
        rulesAdapter = new RulesAdapter(getContext(), rules);
        rulesList.setLayoutManager(new LinearLayoutManager(getContext()));
        rulesList.setAdapter(rulesAdapter);

        // show the requested page, also on a recreated view, whose pages start as inflated
        showState();
    }
}

/*
 * Lets the user choose how contacts are sorted: by first name, by last name or automatically.
 * ContactCache holds the current rule and stores the new one. Both the labels and the icons select
 * a rule. Selecting one moves the check icon, stores the rule, notifies a listener, posts a bus
 * event, clears the T9 cache and closes the dialog 200 ms later. A tap on the background closes
 * the dialog without a change.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cynonex.bus.MessageBus;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wavesdk.R;

/**
 * @Package : com.cynonex.wave.ucm.ui.setting
 * @Class : SettingContactSortRuleFragment
 */
public class SettingContactSortRuleFragment extends BaseDialogFragment {

    ImageButton      mFirstRule;
    ImageButton      mLastRule;
    ImageButton      mAutoRule;
    private OnContactSortRuleChangedListener onContactSortRuleChangedListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_sort_rule, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();

        mFirstRule = view.findViewById(R.id.ib_rule_first);
        mLastRule = view.findViewById(R.id.ib_rule_last);
        mAutoRule = view.findViewById(R.id.ib_rule_auto);

        // The check icon starts on the rule currently stored in ContactCache.
        updateContactSortRuleChecked(ContactCache.newCache().getContactSortRule());

        // 1: first name, 2: last name, 3: auto
        view.findViewById(R.id.tv_rule_first_name).setOnClickListener(v ->
                        updateContactSortRule(1));
        view.findViewById(R.id.tv_rule_last_name).setOnClickListener(v ->
                        updateContactSortRule(2));
        view.findViewById(R.id.tv_rule_auto).setOnClickListener(v ->
                        updateContactSortRule(3));

        mFirstRule.setOnClickListener(v -> updateContactSortRule(1));
        mLastRule.setOnClickListener(v -> updateContactSortRule(2));
        mAutoRule.setOnClickListener(v -> updateContactSortRule(3));

        // Only taps that no clickable child has handled reach the root view and dismiss the
        // dialog.
        view.setOnClickListener((v) -> dismiss());
    }

    /**
     * The check icon is updated before the rule is stored with the application context. The
     * dismissal is only scheduled, so the listener, the "contactSortRuleChanged" bus post and the
     * T9 cache clearing all run before the dialog closes.
     */
    private void updateContactSortRule(int rule) {
        updateContactSortRuleChecked(rule);
        ContactCache.newCache().updateContactSortRule(getActivity().getApplicationContext(), rule);
        new Handler().postDelayed(() -> SettingContactSortRuleFragment.this.dismiss(), 200);
        if (onContactSortRuleChangedListener != null) {
            onContactSortRuleChangedListener.OnContactSortRuleChanged(rule);
        }
        MessageBus.getDefault().post("contactSortRuleChanged");
        T9Util.clearT9Cache();
    }

    /**
     * All three icons are hidden first, and then at most one is shown. Rule 2 shows only
     * mLastRule, while a value outside 1 to 3 leaves all three hidden.
     */
    private void updateContactSortRuleChecked(int rule) {
        mFirstRule.setVisibility(View.INVISIBLE);
        mLastRule.setVisibility(View.INVISIBLE);
        mAutoRule.setVisibility(View.INVISIBLE);

        if (3 == rule) {
            mAutoRule.setVisibility(View.VISIBLE);
        } else if (2 == rule) {
            mLastRule.setVisibility(View.VISIBLE);
        } else if (1 == rule) {
            mFirstRule.setVisibility(View.VISIBLE);
        }
    }

    public void setOnContactSortRuleChangedListener(OnContactSortRuleChangedListener listener) {
        this.onContactSortRuleChangedListener = listener;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is measured again on each resume.
        measureWindow(getActivity());
    }

    public interface OnContactSortRuleChangedListener {
        void OnContactSortRuleChanged(int rule);
    }
}

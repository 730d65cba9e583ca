/*
 * Runs the contact search step of the invite flow. On view creation it reads the search mode from
 * the fragment arguments, binds the search bar to a SearchView and then chooses which sources and
 * tabs the SearchView uses from that mode or from the InviteComponent state. Every text change is
 * trimmed and passed to SearchView.search, so results follow the field as the user types. The
 * keyboard is raised once per attach, on the first resume. Item clicks act only when a host is
 * being chosen: the host is stored in ScheduleManager and the activity finishes.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.enums.SearchContactMode;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.view.SearchView;
import com.cynonex.wavesdk.R;

public class InviteContactSearchFragment extends InviteContactBaseFragment implements SearchView.OnItemClickListener, SearchView.OnLookSessionMemberListener {

    public static final String TAG = "InviteContactSearchFragment";
    View mSearchBar;
    ClearEditText mSearchEdit;
    TextView mSearchCancel;

    SearchView mSearchView;
    /**
     * Set in onAttach and cleared on the first onResume, so the keyboard is raised only once per
     * attach and not on every resume.
     */
    boolean showSoft;
    /**
     * Last trimmed query sent to SearchView; starts empty.
     */
    volatile String keyword = "";
    /**
     * Stays NORMAL when there are no arguments or no "mode" key.
     */
    @SearchContactMode
    private int mMode = SearchContactMode.NORMAL;

    public static InviteContactSearchFragment newInstance() {
        return newInstance(SearchContactMode.NORMAL);
    }

    /**
     * The mode is stored under the "mode" key in the arguments, which outlive fragment recreation,
     * and parseArgs reads it back in onViewCreated.
     */
    public static InviteContactSearchFragment newInstance(@SearchContactMode int mode) {
        InviteContactSearchFragment searchFragment = new InviteContactSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        showSoft = true;
        L.d(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i(TAG, "onCreateView ");
        return inflater.inflate(R.layout.fragment_invite_contact_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before findView, which passes mMode to SearchView and uses it to pick the hint.
        parseArgs();
        findView(view);
        // Runs after findView because it uses the bound views and may override the multi-choice
        // flag set there.
        setupSearchListener();
    }

    private void parseArgs() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        mMode = args.getInt("mode", mMode);
    }

    private void findView(View view) {
        mSearchBar = view.findViewById(R.id.search_bar_invite);
        mSearchEdit = view.findViewById(R.id.search_edit);
        mSearchCancel = view.findViewById(R.id.tv_cancel_search);
        mSearchView = view.findViewById(R.id.searchViewInvite);
        // Pads the bar by the status bar height so its content sits below the status bar.
        mSearchBar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
        mSearchView.setSearchEdit(mSearchEdit);
        mSearchView.setOnItemClickListener(this);
        mSearchView.setOnLookSessionMemberListener(this);
        // Initial value only: TRANSFER and host choosing turn it off in setupSearchListener, and
        // ChatForwardActivity overrides it in onResume.
        mSearchView.setMultiChoice(InviteComponent.newInstance().isMultiChoice());
        mSearchView.setMode(this.mMode);
        mSearchCancel.setVisibility(View.VISIBLE);
        // The contact hint is used in chat or in any mode other than NORMAL, so VPK_DIAL gets the
        // contact hint. The schedule hint is used only for NORMAL outside chat.
        int hint_search_all = InviteComponent.newInstance().isChat() || mMode != SearchContactMode.NORMAL ? R.string.chat_contact_search_hint : R.string.chat_schedule_search_hint;
        mSearchEdit.setHint(getString(hint_search_all));
        mSearchView.setHint(mSearchEdit.getHint());
        Common.setStatusBar(getActivity(), false);
    }

    private void setupSearchListener() {


        //取消按钮：点击之后返回
        mSearchCancel.setOnClickListener(v ->
                getFragmentManager().popBackStackImmediate()
        );

        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }

            // Each edit searches with trimmed text, so "  bob " searches "bob", and clearing the
            // field searches "".
            @Override
            public void onAfterTextChanged(Editable s) {
                keyword = s.toString().trim();
                mSearchView.search(keyword);
            }
        });

        // Consume the enter key so it does not leave the search field
        mSearchEdit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);

        L.d(TAG, "setupSearchListener ");
        // The explicit modes are checked first, so the chat and host-choice states of
        // InviteComponent only matter when none of these modes matches. TRANSFER searches every
        // source in the contact tab with single choice.
        if (mMode == SearchContactMode.TRANSFER) {
            mSearchView.setHasTab(false);
            mSearchView.setMultiChoice(false);
            mSearchView.setSearchSession(true);
            mSearchView.setSearchLdap(true);
            mSearchView.setSearchPhoneContact(true);
            mSearchView.setSearchPersonalContact(true);
            mSearchView.switchTab(SearchView.TAB_CONTACT);
            mSearchView.isMultiNumbers(true);
        } else if (mMode == SearchContactMode.VPK_BLF) {
            mSearchView.setHasTab(false);
            mSearchView.setSearchSession(false);
            mSearchView.setSearchLdap(false);
            mSearchView.setSearchPhoneContact(false);
            mSearchView.setSearchPersonalContact(false);
            mSearchView.switchTab(SearchView.TAB_CONTACT);
            mSearchView.isMultiNumbers(true);
        } else if (mMode == SearchContactMode.VPK_DIAL) {
            mSearchView.setHasTab(true);
            mSearchView.setSearchSession(true);
            mSearchView.setSearchLdap(true);
            mSearchView.setSearchPhoneContact(true);
            mSearchView.setSearchPersonalContact(true);
            mSearchView.isMultiNumbers(true);
        } else if (InviteComponent.newInstance().isChat()) {
            mSearchView.setHasTab(InviteComponent.newInstance().isChatConf());
            mSearchView.setSearchSession(InviteComponent.newInstance().isChatConf());
            mSearchView.setSearchLdap(InviteComponent.newInstance().isChatConf());
            mSearchView.setSearchPersonalContact(false);
        } else if (InviteComponent.newInstance().isChoiceHost()) {
            mSearchView.setHasTab(false);
            mSearchView.setSearchSession(false);
            mSearchView.setSearchLdap(false);
            mSearchView.setSearchPersonalContact(false);
            mSearchView.setSearchPhoneContact(false);
            mSearchView.isMultiNumbers(false);
            mSearchView.setMultiChoice(false);
        } else {
            mSearchView.setHasTab(true);
            mSearchView.setSearchSession(true);
            mSearchView.setSearchLdap(true);
            mSearchView.setSearchPhoneContact(true);
            mSearchView.setSearchPersonalContact(true);
            mSearchView.isMultiNumbers(false);
            mSearchView.setMatchConfUnknown(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (showSoft) {
            showSoft = false;
            // Posting 100 ms later runs the focus request and keyboard after the current resume
            // pass. The Handler uses the main thread's looper, because onResume runs there.
            new Handler().postDelayed(() -> {
                mSearchEdit.requestFocus();
                Common.showSoft(mSearchEdit, getActivity());
            }, 100);
        }
        // In ChatForwardActivity the multi-choice flag is re-read from its static isMultiChoice on
        // every resume.
        if (getActivity() instanceof ChatForwardActivity) {
            mSearchView.setMultiChoice(ChatForwardActivity.isMultiChoice);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.hiddenInputSoft(getActivity(), mSearchEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the callbacks so the edit field no longer calls into this fragment once it is
        // destroyed.
        mSearchEdit.setOnSearchListener(null);
        mSearchEdit.setOnKeyListener(null);
    }


    @Override
    public void onItemClick(Object object) {
        // Clicks are acted on only for UCMContactAccount items while choosing a host; every other
        // click is ignored here.
        if (object instanceof UCMContactAccount) {
            if (InviteComponent.newInstance().isChoiceHost()) {
                UCMContactAccount account = (UCMContactAccount) object;
                ScheduleManager.newInstance().updateHostAccount(account);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onLookSessionMember(IMSession session) {
        // Forwarded only when the host activity is InviteContactActivity.
        if (getActivity() instanceof InviteContactActivity) {
            ((InviteContactActivity) getActivity()).onLookSessionMember(session);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isAdded()) {
            return;
        }
        // Results are redrawn each time the fragment is shown again; the isAdded guard skips this
        // when the fragment is detached.
        if (!hidden) {
            mSearchView.notifyDataSetChanged();
        }
    }
}

/*
 * A bottom dialog fragment that hosts the poll web page in a VoteView. Callers supply account
 * indexes through setup, and choose what to show with openVoteList or openVotingWithSession before
 * the view is built, because initView reads those fields once to load the URL. initView then wires
 * loading, error and close handling, sizes the window for the current orientation, and resolves
 * the public web URL from preferences or from the HTTP server. Keyboard and configuration changes
 * resize the view later, and recipient-picker results are forwarded to the VoteView to publish or
 * share a poll.
 */
package com.cynonex.wave.ucm.ui.vote;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.cynonex.bus.MessageBus;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.view.WebLoadErrorView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.PadUtils;

public class VoteFragment extends BaseBottomDialogFragment implements KeyboardStatusDetector.KeyboardVisibilityListener {
    public static final String VOTE_FRAGMENT_TAG = "vote";
    public static final String TAG = "VoteFragment";
    private boolean mIsChat = false;
    private boolean mIsToDetail = false;
    /**
     * Passed unchanged to VoteView.setType; only the open methods set it.
     */
    private int mVorQType;
    /**
     * Set to 0 by the list variants of the open methods.
     */
    private long mPollId;
    private long mSessionId;
    // 0: open the vote list, 1: open a single vote
    private int mOpenType;
    /**
     * True for any orientation other than portrait; it picks the landscape or portrait size set.
     */
    private boolean mIsLand;

    private VoteView mVoteView;
    private LinearLayout mBar;

    private View mLoadingView;
    private WebLoadErrorView mErrorView;
    private boolean mKeyboardVisible;
    /**
     * The last keyboard height reported by the detector; changeLayout subtracts it from the window
     * height.
     */
    private int mKeyboardHeight;
    private KeyboardStatusDetector mKeyboardDetector;
    /**
     * Filled from the arguments in onCreateView; it stays 0 when no arguments were given.
     */
    private int mSipAccountIndex;
    private int mIMAccountIndex;
    /**
     * Set by an open method, or looked up in onCreateView when the IM account index is 1 and no
     * name was given.
     */
    private String mUserName;

    /**
     * Stores both indexes in the arguments bundle, which the fragment framework keeps when it
     * re-creates the fragment; the fields set by the open methods are plain fields and are not
     * kept.
     */
    public static VoteFragment setup(int index, int imAccountIndex) {
        VoteFragment f = new VoteFragment();
        Bundle args = new Bundle();
        args.putInt("sipAccountIndex", index);
        args.putInt("imAccountIndex", imAccountIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Computed at attach time so that initView can size the window before any configuration
        // change arrives.
        mIsLand = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vote, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mSipAccountIndex = args.getInt("sipAccountIndex", 0);
            mIMAccountIndex = args.getInt("imAccountIndex", 0);
        }
        // The lookup runs only when no name was passed to an open method, so a caller-supplied
        // name takes precedence.
        if (mIMAccountIndex == 1 && mUserName == null) {
            mUserName = ChatManager.newInstance().confUsername(ChatManager.newInstance().getUserId());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView(View view) {
        mVoteView = view.findViewById(R.id.vote_view);
        // The callback, logged as onHideLoading, hides the spinner and reveals the web view if
        // VoteView has one.
        mVoteView.setListener(() -> {
            UCMLog.i(TAG, "onHideLoading: ");
            mLoadingView.setVisibility(View.GONE);

            VoteWebView voteWebView = mVoteView.getVoteWebView();
            if (voteWebView != null) {
                voteWebView.setVisibility(View.VISIBLE);
            }
        });
        mBar = view.findViewById(R.id.bar);

        mVoteView.setup(getActivity(), mSipAccountIndex, mIMAccountIndex);

        mLoadingView = view.findViewById(R.id.loading);
        // The spinner shows from the start and stays until the hide-loading callback or a page
        // error hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        mErrorView = view.findViewById(R.id.error_view);
        mErrorView.setVisibility(View.GONE);
        // The reload button is the only way out of the error state besides dismissing.
        mErrorView.getReloadButton().setOnClickListener(v -> reloadPage());

        mVoteView.setCloseCallBack(new VoteCloseCallback() {
            @Override
            public void doClose() {
                fragmentDismiss();
            }
        });
        // Tapping the empty area dismisses the fragment through the same path as the page's close
        // request.
        view.findViewById(R.id.empty).setOnClickListener(v -> fragmentDismiss());
        VoteWebViewClient voteWebViewClient = getVoteWebViewClient();
        mVoteView.setWebViewClient(voteWebViewClient);
        // Applies the orientation found in onAttach to the panel, the bar and the dialog window.
        changeOrientation(mIsLand);
        mVoteView.setType(mVorQType);
        // Uses whatever an open method set; if none was called, mOpenType, the poll id and the
        // session id are all 0.
        mVoteView.loadUrl(mOpenType, mPollId, mSessionId, mIsChat, mIsToDetail, mUserName);
        // The public URL is resolved after loadUrl, either at once from preferences or later in
        // the server callback.
        doGetHttpServer();
    }

    /**
     * Builds a client whose listener maps page events to the loading, error and dismiss UI; the
     * URL-override and page-finished hooks do nothing here.
     */
    private VoteWebViewClient getVoteWebViewClient() {
        VoteWebViewClient mVoteWebViewClient = new VoteWebViewClient(getActivity());
        mVoteWebViewClient.setWebViewClientListener(new WebViewClientListener() {

            @Override
            public void onAuthorizeFailed() {
                // An authorization failure closes the whole panel instead of showing the error
                // view.
                fragmentDismiss();
            }

            @Override
            public void onPageStarted() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageError() {
                // On error the page and spinner are hidden and the error view is shown; reloadPage
                // reverses this.
                VoteWebView voteWebView = mVoteView.getVoteWebView();
                if (voteWebView != null) {
                    voteWebView.setVisibility(View.GONE);
                }
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void shouldOverrideUrlLoading(String url) {
            }

            @Override
            public void onPageFinished(String url) {
            }
        });
        return mVoteWebViewClient;
    }

    /**
     * Shows the web view again and hides the error view; the spinner comes back only if
     * onPageStarted fires for the reload.
     */
    public void reloadPage() {
        VoteWebView voteWebView = mVoteView.getVoteWebView();
        if (voteWebView != null) {
            voteWebView.reload();
            voteWebView.setVisibility(View.VISIBLE);
        }
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created at most once per view lifetime; onDestroyView unregisters and clears it, so a
        // later resume builds a fresh detector.
        if (mKeyboardDetector == null) {
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerActivity(getActivity()).setListener(this);
        }

        // Every resume posts closeChatVoteBoard to the message bus 500 ms later, on a handler
        // bound to the calling thread.
        new Handler().postDelayed(() -> MessageBus.getDefault().post("closeChatVoteBoard"), 500);

    }

    /**
     * List mode: mOpenType 0 and poll id 0. This must be called before the view is created, since
     * initView reads the fields once; mIsToDetail keeps its earlier value.
     */
    public void openVoteList(long sessionId, int type, boolean isChat) {
        mVorQType = type;
        mPollId = 0;
        mSessionId = sessionId;
        mOpenType = 0;
        mIsChat = isChat;
    }

    /**
     * Same as the list variant above, but it also sets the username, so onCreateView skips its
     * lookup.
     */
    public void openVoteList(long sessionId, int type, boolean isChat, String userName) {
        mVorQType = type;
        mPollId = 0;
        mSessionId = sessionId;
        mOpenType = 0;
        mIsChat = isChat;
        mUserName = userName;
    }

    /**
     * Single-poll mode: mOpenType 1 with chat forced off, and isToDetail passed on to loadUrl.
     */
    public void openVotingWithSession(long pollId, long sessionId, int type, boolean isToDetail) {
        mVorQType = type;
        mPollId = pollId;
        mSessionId = sessionId;
        mOpenType = 1;
        mIsChat = false;
        mIsToDetail = isToDetail;
        UCMLog.d(TAG, "mVorQType :" + mVorQType +
                ",mPollId :" + mPollId +
                ",mSessionId :" + mSessionId +
                ",mOpenType :" + mOpenType +
                ",mIsToDetail :" + mIsToDetail);

    }

    /**
     * Same as the single-poll variant above, but it also supplies the username that loadUrl
     * receives.
     */
    public void openVotingWithSession(long pollId, long sessionId, int type, boolean isToDetail, String userName) {
        mVorQType = type;
        mPollId = pollId;
        mSessionId = sessionId;
        mOpenType = 1;
        mIsChat = false;
        mIsToDetail = isToDetail;
        mUserName = userName;
        UCMLog.d(TAG, "mVorQType :" + mVorQType +
                ",mPollId :" + mPollId +
                ",mSessionId :" + mSessionId +
                ",mOpenType :" + mOpenType +
                ",mIsToDetail :" + mIsToDetail + ",mUserName :" + mUserName);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of picking the recipients to publish or share a vote with
        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            // A missing type defaults to 0, which is PollShare.POLL_PUBLISH; any value other than
            // 0 or 1 does nothing.
            int type = data.getIntExtra("type", 0);
            long[] userIds = data.getLongArrayExtra("userIds");
            long[] sessions = data.getLongArrayExtra("sessions");
            String leaveBody = data.getStringExtra("leaveMsgBody");
            UCMLog.d(TAG, "userIds :" + userIds.toString());
            UCMLog.d(TAG, "sessions :" + sessions.toString());
            switch (type) {
                case PollShare.POLL_PUBLISH:
                    if (mVoteView != null)
                        mVoteView.doPublishVote(userIds, sessions, leaveBody);
                    break;
                case PollShare.POLL_SHARE:
                    if (mVoteView != null)
                        mVoteView.doShareVote(userIds, sessions, leaveBody);
                    break;
            }
        }
    }

    public void doGetHttpServer() {
        // A cached URL for this SIP account is used directly and skips the network call; a null or
        // empty value falls through to the server request.
        String publicWebUrl = SharePreferenceUtil.getPublicWebUrl(getContext(), mSipAccountIndex);
        UCMLog.d(TAG, "publicUrl :" + publicWebUrl);
        if (!TextUtils.isEmpty(publicWebUrl)) {
            mVoteView.setPublicUrl(publicWebUrl);
            return;
        }
        HttpManager.instance(getContext()).getHttpServer(mSipAccountIndex, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                UCMLog.d(TAG, "doGetHttpServer onRequestError");
                // The request can finish after the fragment has detached, so a missing context
                // skips the message.
                if (getContext() == null)
                    return;
                Toast.makeText(getContext(), getContext().getString(R.string.tip_network_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onRequestSuccess(Object result, int respId) {
                UCMLog.d(TAG, "doGetHttpServer onRequestSuccess");
                // A respId of 0 takes the result as the URL, and a null result leaves it unset;
                // any other respId is turned into text by ErrorCode.
                if (respId == 0) {
                    if (result == null)
                        return;
                    mVoteView.setPublicUrl((String) result);
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), ErrorCode.getError(getContext(), respId), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public VoteView getVoteView() {
        return mVoteView;
    }


    public void changeOrientation(boolean isLand) {
        Common.hiddenInputSoft(getActivity(), getVoteView());

        mIsLand = isLand;
        // The panel gets both width and height, while the bar gets only the width, so the two line
        // up.
        ViewGroup.LayoutParams params = mVoteView.getLayoutParams();
        ViewGroup.LayoutParams barParams = mBar.getLayoutParams();
        if (isLand) {
            params.width = getLandscapeWindowWidth();
            barParams.width = getLandscapeWindowWidth();
            params.height = getLandscapeWindowHeight();
        } else {
            params.width = getPortraitWindowWidth();
            barParams.width = getPortraitWindowWidth();
            params.height = getPortraitWindowHeight();
        }
        // getDialog must be non-null here. The window is anchored at the bottom, has the panel's
        // width and wraps its content height.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(getWindowWidth(isLand), ViewGroup.LayoutParams.WRAP_CONTENT);
        mVoteView.setLayoutParams(params);
        mBar.setLayoutParams(barParams);
    }

    public int getWindowWidth(boolean isLand) {
        return isLand ? getLandscapeWindowWidth() : getPortraitWindowWidth();
    }

    public int getWindowHeight(boolean isLand) {
        return isLand ? getLandscapeWindowHeight() : getPortraitWindowHeight();
    }

    /**
     * On a pad the width is 70% of the screen width, so 2000 px gives 1400; other devices use the
     * size_375 dimension.
     */
    public int getLandscapeWindowWidth() {
        if (PadUtils.isPad()) {
            return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.7);
        }
        return getContext().getResources().getDimensionPixelSize(R.dimen.size_375);
    }

    /**
     * MATCH_PARENT makes both the panel and the dialog window fill the available width.
     */
    public int getPortraitWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * On a pad the height is 80% of the screen height, so 1200 px gives 960; other devices use the
     * size_321 dimension.
     */
    public int getLandscapeWindowHeight() {
        if (PadUtils.isPad()) {
            return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.8);
        }
        return getContext().getResources().getDimensionPixelSize(R.dimen.size_321);
    }

    /**
     * On a pad the height is 70% of the screen height, so 2000 px gives 1400; other devices use
     * the vote_view_height dimension.
     */
    public int getPortraitWindowHeight() {
        if (PadUtils.isPad()) {
            UCMLog.d(TAG, "ScreenUtils.getScreenHeight :" + ScreenUtils.getScreenHeight(getContext()));
            return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.7);
        }
        return getContext().getResources().getDimensionPixelSize(R.dimen.vote_view_height);
    }

    /**
     * Shared by the close callback, the empty-area tap and authorization failure; it hides the
     * keyboard before dismissing.
     */
    public void fragmentDismiss() {
        Common.hiddenInputSoft(getActivity(), getVoteView());
        dismiss();
    }

    /**
     * Removes this fragment from the manager before showing it, so it is not added twice.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Both transactions are queued in order, so this removal runs before the add that
        // super.show commits.
        manager.beginTransaction().remove(this).commit();
        super.show(manager, tag);
    }

    /**
     * True while the vote dialog is on screen.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the lazy creation in onResume, so the detector never outlives the view.
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isShow, int keyboardHeight) {
        mKeyboardVisible = isShow;
        this.mKeyboardHeight = keyboardHeight;
        changeLayout(isShow);
    }

    /**
     * The layout params must be MarginLayoutParams. When the keyboard shows, the panel is lifted
     * by the keyboard height and shrunk by the same amount: a 1400 px pad portrait window with an
     * 800 px keyboard gives a bottom margin of 800 and a height of 600. Hiding the keyboard
     * restores a margin of 0 and the full height.
     */
    private void changeLayout(boolean isShow) {
        if (isShow) {
            // Phones in landscape keep their size while the keyboard is shown.
            if (mIsLand && !PadUtils.isPad()) {
                return;
            }
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mVoteView.getLayoutParams();
            margin.bottomMargin = mKeyboardHeight;
            margin.height = getWindowHeight(mIsLand) - mKeyboardHeight;
            mVoteView.setLayoutParams(margin);
        } else {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mVoteView.getLayoutParams();
            margin.bottomMargin = 0;
            margin.height = getWindowHeight(mIsLand);
            mVoteView.setLayoutParams(margin);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // The ProxyDialog holds its listeners only weakly; without a context the default dialog is
        // used instead.
        return new ProxyDialog(getContext(), R.style.VoteDialogActivityTheme);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        UCMLog.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait counts as landscape, the same rule as in onAttach.
        boolean isLand = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;
        this.mIsLand = isLand;
        changeOrientation(isLand);
    }
}

/*
 * Hosts a meeting detail screen with a header action bar and two tab-switched child pages, basic
 * info and recording files, shown by hiding and showing fragments in one container. onCreateView
 * reads the history flag from MeetingComponent's intent, then configures the action bar: history
 * meetings forward the chat history, others share the details, and both actions go to the basic
 * info page. The tab strip appears only while a non-empty recording list has been supplied through
 * setRecordingFileList and disappears again on onRecordingCleared. Callers also use it to toggle
 * action bar buttons and to route back presses and detail requests to the basic info page.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileData;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingDetailTabFragment extends AbstractLazyFragment implements View.OnClickListener {

    private static final String TAG = "MeetingDetailTabFragment";

    /**
     * These tags serve both as child fragment manager tags and as the keys setupTabStatus compares
     * to decide which tab is highlighted.
     */
    public static final String TAG_BASIC_INFO = "basic_info";
    public static final String TAG_RECORDING_FILES = "recording_files";

    private UCMActionBar mActionBar;
    private View mTabDivider;

    private TextView mBasicInfoTab;
    private View mBasicInfoTabLine;
    private TextView mRecordingFilesTab;
    private View mRecordingFilesTabLine;
    /**
     * Child fragment currently shown; null until the first switchFragment call, which in that case
     * hides any restored fragments instead.
     */
    private Fragment mCurrentFragment;
    private MeetingDetailFragment mBasicInfoFragment;
    private RecordingFileFragment mRecordingFileFragment;
    /**
     * Copy of the latest recording list; whether it is empty alone decides if the tab strip is
     * shown.
     */
    private final List<RecordingFileData> mDataList = new ArrayList<>();
    /**
     * Read from the hosting intent before initView; selects forward-chat or share for the right
     * action and gates several action bar methods.
     */
    private boolean isHistory;

    /**
     * The arguments bundle is empty; meeting state comes from MeetingComponent's intent instead.
     */
    public static MeetingDetailTabFragment newInstance() {
        Bundle args = new Bundle();
        MeetingDetailTabFragment fragment = new MeetingDetailTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_meeting_detail_tab, container, false);
        // pareIntent must run before initView, because initView reads isHistory to choose the
        // right-hand icon and what its click does.
        pareIntent();
        initView();
        return mRootView;
    }

    private void pareIntent() {
        // A missing intent leaves isHistory false, so the screen behaves as a non-history detail
        // with a share action.
        Intent intent = MeetingComponent.instance().getIntent();
        if (intent != null) {
            isHistory = intent.getBooleanExtra("isHistory", false);
            UCMLog.d(TAG, "isHistory: " + isHistory);
        }
    }

    public void initView() {
        setSpace(mRootView, false);

        mActionBar = (UCMActionBar) findViewById(R.id.action_bar);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(false);
        mActionBar.setTitle(R.string.meeting_detail);
        mActionBar.setRightOption(isHistory? R.mipmap.ic_meeting_detail_chat_forward: R.mipmap.share);
        // Back and right actions are delegated to the basic info child; clicks before it exists do
        // nothing.
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
            if (mBasicInfoFragment != null) {
                mBasicInfoFragment.backToDetail();
            }
        });
        mActionBar.setRightListener(v -> {
            if (mBasicInfoFragment != null) {
                if (isHistory) {
                    mBasicInfoFragment.forwardMeetingChatHistory();
                } else {
                    mBasicInfoFragment.shareDetail();
                }
            }
        });
        // In history mode the right action is available only when the chat privilege is granted.
        if (isHistory) {
            mActionBar.setRightVisible(isChatEnable());
            mActionBar.getRightImageView().setVisibility(isChatEnable() ? View.VISIBLE : View.GONE);
        }

        mBasicInfoTab = (TextView) findViewById(R.id.basic_info_tab);
        mBasicInfoTabLine = findViewById(R.id.basic_info_tab_line);
        mRecordingFilesTab = (TextView) findViewById(R.id.recording_files_tab);
        mRecordingFilesTabLine = findViewById(R.id.recording_files_tab_line);
        mTabDivider = findViewById(R.id.tab_divider);

        mBasicInfoTab.setOnClickListener(this);
        mRecordingFilesTab.setOnClickListener(this);
        // Basic info is the first page shown; the recordings page is only added when its tab is
        // selected.
        switchFragment(TAG_BASIC_INFO);
    }

    /**
     * Reuses the cached fragment, then one the child manager restored under the same tag, and
     * creates a new one only when neither exists, so a recreated screen does not stack duplicate
     * pages.
     */
    private void switchFragment(String tag) {
        if (tag == null) return;

        Fragment fragment;
        switch (tag) {
            case TAG_BASIC_INFO:
                if (mBasicInfoFragment == null) {
                    Fragment f = getChildFragmentManager().findFragmentByTag(tag);
                    if (f instanceof MeetingDetailFragment) {
                        mBasicInfoFragment = (MeetingDetailFragment) f;
                    } else {
                        mBasicInfoFragment = new MeetingDetailFragment();
                    }
                }
                fragment = mBasicInfoFragment;
                break;
            case TAG_RECORDING_FILES:
                if (mRecordingFileFragment == null) {
                    Fragment f = getChildFragmentManager().findFragmentByTag(tag);
                    if (f instanceof RecordingFileFragment) {
                        mRecordingFileFragment = (RecordingFileFragment) f;
                    } else {
                        // Created with an empty list; setRecordingFileList supplies data later.
                        mRecordingFileFragment = RecordingFileFragment.newInstance(true,
                                Collections.emptyList(), false, false, -1);
                    }
                }
                fragment = mRecordingFileFragment;
                break;
            default:
                fragment = null;
                break;
        }

        if (fragment == null) return;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Normally only the visible page needs hiding; on the first switch after recreation
        // mCurrentFragment is null, so every restored page other than the target is hidden to keep
        // both pages from overlapping.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        } else {
            for (String t : new String[]{TAG_BASIC_INFO, TAG_RECORDING_FILES}) {
                Fragment restored = getChildFragmentManager().findFragmentByTag(t);
                if (restored != null && restored != fragment) {
                    transaction.hide(restored);
                }
            }
        }
        // An already added fragment is just shown; otherwise it is added to container_layout under
        // the tag that later lookups use.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container_layout, fragment, tag).show(fragment);
        }
        mCurrentFragment = fragment;
        // Commits even after the state has been saved, accepting that the change can be lost on
        // restore instead of throwing.
        transaction.commitAllowingStateLoss();
        // Runs after mCurrentFragment is updated, since the tab highlight is read from its tag.
        setupTabStatus();
    }

    public void requestDetail() {
        if (mBasicInfoFragment != null) {
            mBasicInfoFragment.requestDetail();
        }
    }

    public boolean onBackPressed() {
        if (mBasicInfoFragment != null) {
            return mBasicInfoFragment.onBackPressed();
        }
        return false;
    }

    /**
     * Ignored in history mode, where the right action's visibility follows the chat privilege
     * instead.
     */
    public void setRightVisible(boolean visible) {
        if (!isHistory) {
            mActionBar.setRightVisible(visible);
        }
    }

    public void setRecordingFilesTabTitle(String showName) {
        mRecordingFilesTab.setText(showName);
    }

    /**
     * Emptying the list hides the tab strip; if recordings were on screen the view returns to
     * basic info, because the recordings tab can no longer be reached.
     */
    public void onRecordingCleared() {
        mDataList.clear();
        setupTabStatus();
        if (TAG_BASIC_INFO.equals(mCurrentFragment.getTag())) {
            //目前就是显示当前页面
            return;
        }
        switchFragment(TAG_BASIC_INFO);
    }

    public void setRecordingFileList(List<RecordingFileData> list) {
        // If the recording fragment already exists, its list is updated instead of creating a new
        // fragment; mDataList is refreshed in both cases.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_RECORDING_FILES);
        if (fragment instanceof RecordingFileFragment) {
            mDataList.clear();
            mDataList.addAll(list);
            mRecordingFileFragment = (RecordingFileFragment) fragment;
            mRecordingFileFragment.setList(list);
        } else {
            mDataList.clear();
            mDataList.addAll(list);
            // When no recording fragment has been added yet, a new one is built with the list and
            // cached here, and switchFragment reuses it when the tab is first selected.
            mRecordingFileFragment = RecordingFileFragment.newInstance(true, list, false,
                    false, -1);
        }
        setupTabStatus();

        String showName = mContext.getResources().getString(R.string.recording_files_meeting);
        // The count is appended only for more than one file: 3 files show the title followed by
        // (3), a single file shows the plain title.
        if (mDataList.size() > 1) {
            setRecordingFilesTabTitle(showName + "(" + mDataList.size() + ")");
        } else {
            setRecordingFilesTabTitle(showName);
        }
    }

    /**
     * While the invite layout is open all header chrome is hidden; closing it restores the action
     * bar and divider and lets setupTabStatus decide the tabs, so they stay hidden when there are
     * no recordings.
     */
    public void onInviteLayoutShowHide(boolean isShow) {
        if (isShow) {
            mActionBar.setVisibility(View.GONE);
            mTabDivider.setVisibility(View.GONE);
            mBasicInfoTab.setVisibility(View.GONE);
            mBasicInfoTabLine.setVisibility(View.GONE);
            mRecordingFilesTab.setVisibility(View.GONE);
            mRecordingFilesTabLine.setVisibility(View.GONE);
        } else {
            mActionBar.setVisibility(View.VISIBLE);
            mTabDivider.setVisibility(View.VISIBLE);
            setupTabStatus();
        }
    }

    /**
     * Tabs appear only when recordings exist; the tab matching mCurrentFragment's tag gets its
     * underline and color_2286F0 text, the other color_333333. Before any page is current only tab
     * visibility is set.
     */
    private void setupTabStatus() {
        if (mDataList.isEmpty()) {
            mBasicInfoTab.setVisibility(View.GONE);
            mBasicInfoTabLine.setVisibility(View.GONE);
            mRecordingFilesTab.setVisibility(View.GONE);
            mRecordingFilesTabLine.setVisibility(View.GONE);
        } else {
            mBasicInfoTab.setVisibility(View.VISIBLE);
            mRecordingFilesTab.setVisibility(View.VISIBLE);

            if (mCurrentFragment == null) return;

            String currentTag = mCurrentFragment.getTag();

            // Both underlines are cleared first so that one is shown for a known tag.
            mBasicInfoTabLine.setVisibility(View.GONE);
            mRecordingFilesTabLine.setVisibility(View.GONE);
            switch (currentTag) {
                case TAG_BASIC_INFO:
                    mBasicInfoTabLine.setVisibility(View.VISIBLE);
                    mBasicInfoTab.setTextColor(ContextCompat.getColor(mContext, R.color.color_2286F0));
                    mRecordingFilesTab.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    break;
                case TAG_RECORDING_FILES:
                    mRecordingFilesTabLine.setVisibility(View.VISIBLE);
                    mBasicInfoTab.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    mRecordingFilesTab.setTextColor(ContextCompat.getColor(mContext, R.color.color_2286F0));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.basic_info_tab) {
            switchFragment(TAG_BASIC_INFO);
        } else if (id == R.id.recording_files_tab) {
            switchFragment(TAG_RECORDING_FILES);
        }
    }

    /**
     * History mode only: dims the right icon to 0.4 alpha when there is no chat history; the click
     * listener set in initView stays attached.
     */
    public void setActionbarForwardButtonEnabled(boolean hasHistory) {
        UCMLog.d(TAG, "setActionbarForwardButtonEnabled hasHistory: " + hasHistory);
        if (isHistory) {
            mActionBar.getRightImageView().setAlpha(hasHistory ? 1.0f : 0.4f);
        }
    }

    /**
     * In history mode isVisible also toggles the right container; in either mode the
     * create-session button gets its icon (the bound variant when enableBoundConf is true) and is
     * shown only when chat is enabled and isVisible is true.
     */
    public void setActionBarCreateButtonVisible(final boolean isVisible, boolean enableBoundConf) {
        L.d(TAG, "setActionBarCreateButtonVisible isVisible: %b, enableBoundConf: %b", isVisible, enableBoundConf);
        if (isHistory) {
            mActionBar.getRightParent().setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        final int drawable = enableBoundConf ? R.mipmap.ic_meeting_detail_chat_create_bound : R.mipmap.ic_meeting_detail_chat_create;
        mActionBar.setRightImageButtonListener(drawable, v -> {
            if (mBasicInfoFragment != null) {
                mBasicInfoFragment.createConfSession();
            }
        });
        mActionBar.getRightImageButton().setVisibility(isChatEnable() && isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Queries the chat privilege on each call, so button visibility reflects the privilege at the
     * moment each method runs.
     */
    private boolean isChatEnable() {
        boolean enable = WavePrivilegeHelper.enableChat(0);
        L.d(TAG, "isChatEnable enableChat: %b", enable);
        return enable;
    }
}

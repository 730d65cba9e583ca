/*
 * Runs the notification and ringtone settings screen. Its notification rows open system settings,
 * the ringtone list plays a preview on each tap, a picker handles a custom ringtone, and a switch
 * sets whether the phone rings through the speaker. initView wires the views, creates the adapter
 * and fills it through initRingtoneList, whose entry signs the click handler switches on and
 * stores in preferences. A single MediaPlayer field is shared by the click handler, onPause and
 * onDestroyView, and each tap releases the previous player before making another. The picker's
 * result returns through onActivityResult to opreateContactRingtone, which stores the picked URI
 * and pushes its title into the adapter.
 */
package com.cynonex.wave.ucm.ui.setting.ringtone;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.MediaPlayerAudioPlayerImpl;
import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.RingtoneUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.RingtonePlayerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingtoneFragment extends UCMBaseFragment {

    /**
     * Matched in onActivityResult to recognise the ringtone picker's result.
     */
    private static final int RINGSTONE_REQUEST_CODE = 101;

    private static final String TAG = "RingtoneFragment";

    /**
     * Read from the arguments; newInstance puts no such key, so it stays false unless a caller
     * adds one.
     */
    private boolean isFromHome = false;

    /**
     * Set in onAttach and used as the Context for preferences, resources, playback and settings
     * intents.
     */
    private Activity mContext;

    private RecyclerView mRecyclerView;

    private MediaPlayer mMediaPlayer;

    private RingtoneAdapter mRingToneAdapter;

    private List<RingtoneEntity> mData = new ArrayList<>();

    /**
     * String form of the last picked ringtone URI, passed to the picker and stored in preferences;
     * empty when no URI could be resolved.
     */
    private String mRingtoneUri;

    private View mAllowLayout;

    private Switch mAllowSwitch;

    /**
     * Gates the ring, message and vibrate rows. It keeps its initial true wherever onResume does
     * not read the system setting.
     */
    private boolean isAllowNotification = true;

    private TextView mVibrateLayout;

    private View mRingLayout;

    private View mMessageLayout;

    private TextView mMessageTv;

    private TextView mMessageTipTv;

    private View mInactiveRingtoneSettingLayout;

    private AppSwitch mRingBySpeakerSwitch;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    public static RingtoneFragment newInstance() {
        RingtoneFragment fragment = new RingtoneFragment();
        // An empty bundle is still attached so that getArguments in onViewCreated returns a
        // bundle.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringtone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        Bundle bundle = getArguments();
        isFromHome = bundle.getBoolean("isFromHome", false);
    }

    public boolean isFromHome() {
        return isFromHome;
    }

    @Override
    public void onResume() {
        super.onResume();
        // areNotificationsEnabled needs API 24, so on older devices the switch and the gate keep
        // their previous state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager =
                            UCMConfig.instance()
                                    .getAppContext()
                                    .getSystemService(NotificationManager.class);
            boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

            isAllowNotification = areNotificationsEnabled;
            mAllowSwitch.setChecked(areNotificationsEnabled);
            // Runs on every resume, so turning notifications on or off in system settings and
            // coming back updates the text colours.
            resetClick(isAllowNotification);
        }
    }

    private void resetClick(boolean notification) {
        // Picks one of two colour resources by notification state. The tip text has its own
        // enabled colour but shares the disabled one with the other rows.
        int color =
                ActivityCompat.getColor(
                        getActivity(),
                        notification ? R.color.color_222222 : R.color.color_C4C7CC);
        mVibrateLayout.setTextColor(color);
        mMessageTv.setTextColor(color);
        mMessageTipTv.setTextColor(
                ActivityCompat.getColor(
                        getActivity(),
                        notification ? R.color.color_7C828A : R.color.color_C4C7CC));
    }

    private void initNotification(View view) {
        mAllowSwitch = view.findViewById(R.id.switch_allow_notification);
        mAllowLayout = view.findViewById(R.id.item_allow_notification);
        mRingLayout = view.findViewById(R.id.tv_ring_notification);
        mMessageLayout = view.findViewById(R.id.layout_message_notification);
        mMessageTv = view.findViewById(R.id.tv_message_notification);
        mMessageTipTv = view.findViewById(R.id.tv_message_notification_tip);
        mVibrateLayout = view.findViewById(R.id.tv_vibrate_notification);
        // The allow row works in either state; the three rows below act only while
        // isAllowNotification is true.
        mAllowLayout.setOnClickListener(
                v -> {
                    NotificationUtils.openNotificationSetting(getActivity());
                });
        mRingLayout.setOnClickListener(
                v -> {
                    if (isAllowNotification) {
                        NotificationUtils.openChannelNotificationSetting(
                                mContext, NotificationChannelUtil.getIncomingCallChannelId());
                    }
                });
        mMessageLayout.setOnClickListener(
                v -> {
                    if (isAllowNotification) {
                        NotificationUtils.openChannelNotificationSetting(
                                mContext, NotificationChannelUtil.getNormalChannelId());
                    }
                });
        mVibrateLayout.setOnClickListener(
                v -> {
                    if (isAllowNotification) {
                        NotificationUtils.openVibrateSetting(getActivity());
                    }
                });
    }

    private void initView(View view) {
        UCMActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.notification_setting);
        actionBar.setTitleTextSizePx(
                mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_size_18));

        setSpace(view);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(false);
        actionBar.setLeftOption(
                R.mipmap.icon_back_black,
                v -> {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                });

        initNotification(view);

        mRecyclerView = view.findViewById(R.id.recyclerView);

        // The adapter gets the application context, which it uses only to read the stored call
        // ringtone.
        mRingToneAdapter = new RingtoneAdapter(getActivity().getApplicationContext());
        mRingToneAdapter.setItemClickListener(
                new RingtoneAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // getItem clamps the position, so a position past the end maps to the last
                        // entry.
                        final RingtoneEntity item = mRingToneAdapter.getItem(position);

                        try {
                            // Tapping the already stored entry while its preview plays leaves that
                            // preview running and changes nothing. Any other tap stops the current
                            // preview.
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                if (SharePreferenceUtil.getCallRingtone(mContext) == item.getSign()) {
                                    return;
                                }
                                mMediaPlayer.stop();
                            }
                            // The player is released whether or not it was playing, so each tap
                            // starts from a fresh player; onPause may have stopped it without
                            // releasing it.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }

                            // Signs come from initRingtoneList: 0 for default, 1 for follow
                            // system, 2 to n for the remaining names, and n + 1 for custom.
                            switch (item.getSign()) {
                                // Opens the system picker instead of playing; the custom sign is
                                // still stored below before the picker returns.
                                case RingtoneListUtils.CUSTOM_RINGTONE_INDEX:
                                    doRing();
                                    break;
                                case RingtoneListUtils.FOLLOW_THE_SYSTEM_RINGTONE_INDEX:
                                    Uri ringtoneUri = RingtoneListUtils.getDefaultRingtone(mContext);
                                    // With no device default ringtone nothing plays, but the break
                                    // still falls through to storing sign 1.
                                    if (ringtoneUri == null) {
                                        break;
                                    }
                                    mMediaPlayer = new MediaPlayer();
                                    mMediaPlayer.setDataSource(mContext, ringtoneUri);

                                    AudioRouteManager.instance()
                                            .setupPlayerStream(
                                                    new MediaPlayerAudioPlayerImpl(mMediaPlayer));

                                    // prepare is synchronous and can throw IOException, which the
                                    // catch below handles.
                                    mMediaPlayer.prepare();
                                    mMediaPlayer.setLooping(false);
                                    mMediaPlayer.start();
                                    break;
                                default:
                                    // Every other sign plays the entry's own file, through a
                                    // player built by RingtonePlayerHelper and set up in the same
                                    // order as above.
                                    RingtonePlayerHelper playerHelper =
                                            new RingtonePlayerHelper(mContext);
                                    mMediaPlayer =
                                            playerHelper.createMediaPlayer(
                                                    item.getFile());

                                    AudioRouteManager.instance()
                                            .setupPlayerStream(
                                                    new MediaPlayerAudioPlayerImpl(mMediaPlayer));

                                    mMediaPlayer.prepare();
                                    mMediaPlayer.setLooping(false);
                                    mMediaPlayer.start();
                                    break;
                            }

                            // Reached only when no IOException was thrown, so a failed preview
                            // keeps the old stored sign. The adapter's click wrapper then rebinds
                            // the rows to move the check.
                            SharePreferenceUtil.setCallRingtone(mContext, item.getSign());
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // Drops a half set-up player so that the next tap and onDestroyView do
                            // not act on it.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        }
                    }
                });

        // Dividers start after a gap of size_56 measured from the list's left padding.
        mRecyclerView.addItemDecoration(
                new InnerItemDecoration(
                        mContext, getResources().getDimension(R.dimen.size_56)));
        mRecyclerView.setAdapter(mRingToneAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mInactiveRingtoneSettingLayout = view.findViewById(R.id.app_inactive_ringtone_setting);
        mInactiveRingtoneSettingLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationUtils.openIncomingCallSetting(mContext);
                    }
                });

        // Must run after the adapter exists, because it hands the built list to that adapter.
        initRingtoneList();

        View ringBySpeakerLayout = view.findViewById(R.id.ring_by_speaker_layout);
        mRingBySpeakerSwitch = view.findViewById(R.id.ring_by_speaker_switch);
        // The switch starts from the stored value. Its listener is attached afterwards, so this
        // first setChecked does not toggle the preference.
        mRingBySpeakerSwitch.setChecked(SharePreferenceUtil.getRingBySpeaker(mContext));
        mRingBySpeakerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchRingBySpeaker());
        // Clicking the row clicks the switch, which flips it and fires the listener once.
        ringBySpeakerLayout.setOnClickListener(v -> mRingBySpeakerSwitch.performClick());
    }

    private void onSwitchRingBySpeaker() {
        // The new value is the inverse of the stored one, not the switch's isChecked. For example,
        // with false stored, a tap flips the switch to true, the store becomes true, and the
        // setChecked below changes nothing.
        final boolean currentRingBySpeaker = !SharePreferenceUtil.getRingBySpeaker(mContext);
        SharePreferenceUtil.setRingBySpeaker(mContext, currentRingBySpeaker);
        mRingBySpeakerSwitch.setChecked(currentRingBySpeaker);
    }

    private void initRingtoneList() {
        mRingtoneUri = SharePreferenceUtil.getRingtoneUri(mContext);
        // Name 0 backs the default entry, which shows a localised label instead of the name; the
        // other names appear as they are.
        final String[] ringtoneNames = RingtoneListUtils.getNameList(mContext);

        mData.add(
                new RingtoneEntity(
                        RingtoneListUtils.getResId(
                                ringtoneNames[RingtoneListUtils.DEFAULT_RINGTONE_INDEX],
                                R.raw.class),
                        RingtoneListUtils.DEFAULT_RINGTONE_INDEX,
                        getResources().getString(R.string.ringtone_default)));
        // The follow-system entry has no raw resource, so -1 is passed as its id.
        mData.add(
                new RingtoneEntity(
                        -1,
                        RingtoneListUtils.FOLLOW_THE_SYSTEM_RINGTONE_INDEX,
                        getResources().getString(R.string.ringtone_follow_system)));

        // Starts at 1 because name 0 is already the default entry; with six names, names 1 to 5
        // get signs 2 to 6.
        for (int i = 1; i < ringtoneNames.length; i++) {
            String name = ringtoneNames[i];
            int resId = RingtoneListUtils.getResId(name, R.raw.class);
            final int sign = i + 1;
            mData.add(new RingtoneEntity(resId, sign, name));
        }

        // The custom entry's sign is names.length + 1, for example 7 with six names, and the click
        // handler compares it with CUSTOM_RINGTONE_INDEX. It comes last, so the adapter shows the
        // picked title under it.
        mData.add(
                new RingtoneEntity(
                        -2,
                        ringtoneNames.length + 1,
                        getResources().getString(R.string.ringtone_custom)));

        // The adapter keeps this same list. The title under the last row comes from the URI stored
        // by an earlier pick.
        mRingToneAdapter.setData(
                mData, RingtoneUtils.getRingtoneTitleFromUri(mContext, mRingtoneUri));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preview player is released together with the view, because onPause only stops it.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Stops a running preview when the screen leaves the foreground, and keeps the player to
        // be released on the next tap or in onDestroyView.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        super.onPause();
    }

    private void doRing() {
        // Passes the last picked URI to RingtoneUtils to build the picker intent.
        Intent intent = RingtoneUtils.createRingtoneIntent(mContext, mRingtoneUri);
        startActivityForResult(intent, RINGSTONE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RINGSTONE_REQUEST_CODE) {
            // Only a pick is stored: a cancelled picker leaves the stored ringtone as it was.
            if (resultCode == Activity.RESULT_OK) {
                opreateContactRingtone(data);
            }
            UCMLog.i(
                    TAG,
                    "ringtone",
                    "=======================  requestCode ---> "
                            + requestCode
                            + " ------------ > "
                            + (requestCode != Activity.RESULT_OK));
        }
    }

    /**
     * Stores the ringtone picked in the system picker, falling back to the default ringtone,
     * and shows its title in the list.
     *
     * @param data result of the ringtone picker, may be null
     */
    public void opreateContactRingtone(Intent data) {
        Uri uri = null;
        if (data != null) {
            // Reads the standard RingtoneManager extra, which is null when the extra is absent.
            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        }
        // Falls back to the device default ringtone; if that is null too, the stored string
        // becomes empty.
        if (uri == null) {
            uri = RingtoneListUtils.getDefaultRingtone(mContext);
        }
        mRingtoneUri = (uri == null) ? "" : uri.toString();
        String ringtoneTitle = RingtoneUtils.getRingtoneTitleFromUri(mContext, mRingtoneUri);

        // Persisting the URI lets initRingtoneList show the same title the next time the screen
        // opens.
        SharePreferenceUtil.setRingtoneUri(mContext, mRingtoneUri);

        // Only the title row text changes here, because the custom sign was already stored when
        // its entry was tapped.
        mRingToneAdapter.setSystemRingTone(ringtoneTitle);

        UCMLog.i(
                TAG,
                "mRingtongUri:" + mRingtoneUri + ">>>>>>> ringtoneTitle:" + ringtoneTitle);
    }

    /**
     * Draws thin lines between the list rows, inset from the left by mStartGap and painted on top
     * of the row views.
     */
    public static class InnerItemDecoration extends RecyclerView.ItemDecoration {

        private final float mStartGap;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final float mDividerHeight;

        public InnerItemDecoration(Context context, float startGap) {
            mPaint.setColor(ActivityCompat.getColor(context, R.color.color_E9E9E9));
            // Line thickness in pixels from a dimension resource; mStartGap is also in pixels,
            // since the caller read it with getDimension.
            mDividerHeight = context.getResources().getDimension(R.dimen.size_0_5);
            mStartGap = startGap;
        }

        @Override
        public void onDrawOver(
                Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Drawing in onDrawOver places the lines above the row views instead of beneath them.
            drawHorizontal(c, parent);
        }

        // Draws a divider above every child except the first one
        private void drawHorizontal(Canvas c, RecyclerView parent) {
            final float left = parent.getPaddingLeft() + mStartGap;
            final float right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            // Indices count visible child views, not adapter positions, so after a scroll the
            // topmost visible row has no line above it, whichever item it holds.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Adding translationY makes the line move with its row during item animations.
                final float top = child.getTop() + child.getTranslationY();
                final float bottom = top + mDividerHeight;
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}

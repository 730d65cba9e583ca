/*
 * Shows and edits the settings of one chat session, covering group chats, one-to-one chats and the
 * two assistant session types. Arguments from newInstance fill the first view state. Each onResume
 * then calls setup, which reads the cached session and picks a layout branch; when the cache lacks
 * the session or its members, it asks the server, and the answer comes back through the IM
 * callbacks inherited from ChatBaseFragment. Those callbacks keep two shared lists current:
 * mAccountsList, which is the member grid's data, and mAllAccountsList, which holds every member.
 * Switch changes go straight to IMSDK. The fragment registers on MessageBus in onViewCreated and
 * unregisters in onDestroy.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.span.CenterAlignImageSpan;
import com.cynonex.wave.ucm.ui.chat.task.MessageFixedTask;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatPinnedMessageActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupMemberAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeChatSettingsActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupSettingsFragment extends ChatBaseFragment implements View.OnClickListener, OnItemClickListener {
    private final static String TAG = "ChatGroupSettingsFragment";
    /**
     * Read from the "chatType" argument, with 1 as the default. The value 2 marks a group (see
     * isGroup), 3 and 8 hide the files and search rows, and 1 turns on the end-to-end entry and a
     * trailing add tile.
     */
    private int mChatType;
    /**
     * Peer id for one-to-one chats, used as the key into ContactCache's IM accounts map when the
     * peer's contact is needed.
     */
    private long mChatId;
    /**
     * Account type of the synthetic "add" tile in the member grid. onItemClick routes it to the
     * invite screen, and indexOfAdd uses it so the tile is never inserted twice.
     */
    public static final String ACCOUNT_TYPE_ADD = "Add";

    /**
     * When 1, the invite switch shows as on and non-owners also get the add tile. It starts from
     * the argument, then changes through onOtherInviteChanged and through sub-type 11 messages.
     */
    private int inviteMemberStatus;
    /**
     * This and isDND are used only by initView; after that, the switch states follow the server
     * callbacks.
     */
    private int isSessionOnTop;
    private int isDND;
    /**
     * Stays false until updateGroupMembers finds the member that is the current user. It decides
     * disband versus leave, owner-only rows, and whether the add tile is shown.
     */
    private boolean isGroupOwner;
    /**
     * User id of the member flagged as owner. sortGroupMembers uses it to place the owner first,
     * and the adapter uses it to mark the owner.
     */
    private long mGroupOwnerId;

    private TextView mActionTitleTv;
    private TextView mGroupNumberSizeTv;


    private View mSettingsAssistant;
    private TextView mAssistantAvatar;
    private TextView mAssistantNameTv;

    private RecyclerView mRecyclerView;
    private View mSettingsInvite;
    private View mSettingsTransfer;
    private View mSettingsModifyGroupAvatar;
    private View mSettingsSearchAndFile;
    private View mSettingsDndAndTop;
    private View mSettingsExit;
    private View mSettingsDividerLine;
    private View mSettingsSearchDividerLine;
    private View mSettingsModifyGroupName;
    private Switch mSettingsTopSwitch;
    private Switch mSettingsDndSwitch;
    private Switch mSettingsInviteSwitch;
    private Switch mSettingsFixedMessageSwitch;
    private View mSettingsFixedMessage;
    private TextView mSettingsFixedMsgTv;
    private View mSettingsFixedMsgLine;

    private CombinedView mGroupAvatar;
    private TextView mGroupNameTv;
    private TextView mGroupNameOldTv;
    private TextView mGroupFileTv;
    private TextView mQuitGroupBtn;
    private View mGroupSearchTv;
    private TextView mTransferOwnerTv;

    private TextView mChatE2eeTv;
    private TextView mChatE2eeDescTv;
    private TextView mChatE2eeSettingTv;
    private View mSettingsE2ee;

    /**
     * The adapter's own data list, handed over by reference in setupRecyclerView. It is only
     * refilled in place by updateGroupMemberList: up to nine members plus the add tile when a
     * group's list is loaded.
     */
    private final ArrayList<UCMContactAccount> mAccountsList = new ArrayList<>();
    /**
     * Every known member of the session. It drives the member count and transfer enablement, and
     * it is passed to the full member list screen.
     */
    private final ArrayList<UCMContactAccount> mAllAccountsList = new ArrayList<>();
    /**
     * Name-edit dialog, kept so that onDestroy can dismiss it if it is still open.
     */
    private ChatGroupModifyFragment dialog;
    private ChatGroupMemberAdapter<?> mGroupMemberAdapter;
    /**
     * Created lazily by toAddAccount and then reused, so every list shares one tile instance.
     */
    private UCMContactAccount mAddAccount;

    private long mSessionId;
    private String mSessionName;
    private boolean isGroup;
    /**
     * Set by setup. While false, onSessionList and onSessionInfo call setup again so the screen
     * fills in once the session reaches the cache.
     */
    private boolean hasSession;

    /**
     * The bundle keys written here must match the ones setupData reads; setupData supplies
     * defaults for any key that is missing.
     */
    public static ChatGroupSettingsFragment newInstance(long chatId, long conversationId, int chatType, String conversationName,
                                                        int isSessionOnTop, int isDND, int inviteMemberStatus) {
        final ChatGroupSettingsFragment fragment = new ChatGroupSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("chatId", chatId);
        bundle.putLong("conversationId", conversationId);
        bundle.putInt("chatType", chatType);
        bundle.putString("conversationName", conversationName);
        bundle.putInt("isSessionOnTop", isSessionOnTop);
        bundle.putInt("isDND", isDND);
        bundle.putInt("inviteMemberStatus", inviteMemberStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_group_settings_v2, container, false);
        immersionMode(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findView runs first because setupData's initView writes to the views. setupRecyclerView
        // runs after setupData because the adapter takes mSessionId. Switch listeners are attached
        // after initView's setChecked calls, so the initial state sends no requests.
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setupData();
        setupViewClickListener(view);
        setupCheckboxCheckChangedListener();
        setupRecyclerView();
        // Enables the @Subscribe handlers at the end of this file; it is paired with the
        // unregister in onDestroy.
        MessageBus.getDefault().register(this);
    }

    /**
     * Every view field is assigned only here, so any method touching a view must run after
     * onViewCreated has reached this call.
     */
    private void findView(View view) {
        mActionTitleTv = view.findViewById(R.id.tv_actionbar_title);
        mGroupNumberSizeTv = view.findViewById(R.id.tv_group_members);

        mSettingsAssistant = view.findViewById(R.id.layout_assistant);
        mAssistantAvatar = view.findViewById(R.id.tv_avatar);
        mAssistantNameTv = view.findViewById(R.id.tv_user_name);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSettingsInvite = view.findViewById(R.id.chat_settings_invite_permission);
        mSettingsTransfer = view.findViewById(R.id.chat_settings_transfer_owner);
        mSettingsModifyGroupAvatar = view.findViewById(R.id.chat_settings_modify_avatar);
        mSettingsSearchAndFile = view.findViewById(R.id.chat_settings_search_file);
        mSettingsDndAndTop = view.findViewById(R.id.chat_settings_dnd_top);
        mSettingsExit = view.findViewById(R.id.chat_settings_exit);

        mSettingsDividerLine = view.findViewById(R.id.chat_settings_divider_line);
        mSettingsSearchDividerLine = view.findViewById(R.id.group_search_divider_line);
        mSettingsModifyGroupName = view.findViewById(R.id.chat_settings_group_name);

        mSettingsTopSwitch = view.findViewById(R.id.stick_to_top_switch);
        mSettingsDndSwitch = view.findViewById(R.id.disturb_on_off);
        mSettingsInviteSwitch = view.findViewById(R.id.switch_invite_permission);
        mSettingsFixedMessageSwitch = view.findViewById(R.id.switch_chat_settings_fixed_message);
        mSettingsFixedMessage = view.findViewById(R.id.chat_settings_fixed_message);
        mSettingsFixedMsgTv = view.findViewById(R.id.chat_settings_fixed_msg_menu);
        mSettingsFixedMsgLine = view.findViewById(R.id.settings_fixed_msg_divider_line);

        mGroupAvatar = view.findViewById(R.id.combinedAvatar);
        mGroupNameTv = view.findViewById(R.id.tv_group_name);
        mGroupNameOldTv = view.findViewById(R.id.tv_group_name_old);
        mGroupFileTv = view.findViewById(R.id.tv_group_file);
        mQuitGroupBtn = view.findViewById(R.id.btn_quit_group);
        mGroupSearchTv = view.findViewById(R.id.tv_group_search);
        mTransferOwnerTv = view.findViewById(R.id.tv_owner_transfer);

        mChatE2eeTv = view.findViewById(R.id.tv_chat_e2ee);
        mChatE2eeDescTv = view.findViewById(R.id.tv_chat_e2ee_desc);
        mChatE2eeSettingTv = view.findViewById(R.id.tv_chat_e2ee_settings);
        mSettingsE2ee = view.findViewById(R.id.layout_e2ee_settings);
    }

    /**
     * All these views send their clicks to onClick, which branches on the view id. The back button
     * and the two e2ee links are looked up here without being stored.
     */
    private void setupViewClickListener(View view) {
        mQuitGroupBtn.setOnClickListener(this);
        mGroupNumberSizeTv.setOnClickListener(this);
        mGroupFileTv.setOnClickListener(this);
        mGroupSearchTv.setOnClickListener(this);
        mSettingsModifyGroupAvatar.setOnClickListener(this);
        mSettingsModifyGroupName.setOnClickListener(this);
        mSettingsTransfer.setOnClickListener(this);
        mChatE2eeTv.setOnClickListener(this);
        mSettingsFixedMsgTv.setOnClickListener(this);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_e2ee_settings).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_e2ee_more).setOnClickListener(this);
    }

    /**
     * CompoundButton.setChecked calls the change listener whenever the state changes. So the later
     * setChecked calls in updateGroupMembers, onOtherInviteChanged, onChatOnTop and
     * onMessageReceived also run these lambdas and send their requests.
     */
    private void setupCheckboxCheckChangedListener() {
        // Every toggle, by the user or by setChecked, sends the allow-fixed-message request
        // through settingFixedMessage.
        mSettingsFixedMessageSwitch.setOnCheckedChangeListener((v, checked) -> settingFixedMessage(checked));
        mSettingsTopSwitch.setOnCheckedChangeListener((v, checked) -> {
            // The limit applies only when this session is not already pinned. Example: with 10
            // sessions pinned, switching this unpinned one on shows the toast and resets the
            // switch, and no request is sent. Unpinning is never blocked.
            if (!isOnTop() && disableTop()) {
                Toast.makeText(getActivity(), getString(R.string.chat_session_top_limit), Toast.LENGTH_SHORT).show();
                mSettingsTopSwitch.setChecked(false);
            } else {
                if (checked) {
                    // The first argument, 0, is the account index used by every IMSDK call here.
                    // The server's answer arrives in onChatOnTop, which re-syncs the switch.
                    IMSDK.instance(mActivity).setSessionOnTop(0, mSessionId, 1);
                } else {
                    IMSDK.instance(mActivity).setSessionOnTop(0, mSessionId, 0);
                }
            }
        });
        mSettingsDndSwitch.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                // Sends 1 for do-not-disturb on and 0 for off, for this session.
                IMSDK.instance(mActivity).setSessionDND(0, mSessionId, 1);
            } else {
                IMSDK.instance(mActivity).setSessionDND(0, mSessionId, 0);
            }
        });
        mSettingsInviteSwitch.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                // The result arrives in onOtherInviteChanged, which stores the new status or, on
                // error, sets the switch back to the old status.
                IMSDK.instance(mActivity).setAllowOtherInvite(0, mSessionId, 1);
            } else {
                IMSDK.instance(mActivity).setAllowOtherInvite(0, mSessionId, 0);
            }
        });
    }

    private void setupRecyclerView() {
        // Five columns, so nine members plus the add tile fill two rows.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mActivity, 5);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // The adapter receives mAccountsList itself, which is why every update clears and refills
        // that list instead of building a new one.
        mGroupMemberAdapter = new ChatGroupMemberAdapter<>(mActivity, mAccountsList, mSessionId);
        mGroupMemberAdapter.setOnItemClickListener(this);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, the remove-then-insert notifications in updateGroupMemberList
        // redraw the grid without animating.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setAdapter(mGroupMemberAdapter);
    }

    private void setupData() {
        Bundle args = getArguments();
        // Without arguments the host is asked to go back. Only this method returns early, so the
        // caller still goes on with the field defaults.
        if (null == args) {
            mActivity.onBackPressed();
            return;
        }

        // Defaults: chat type 1, ids 0, empty name, invites allowed, not pinned, DND off.
        mChatType = args.getInt("chatType", 1);
        mChatId = args.getLong("chatId", 0);
        mSessionId = args.getLong("conversationId", 0);
        mSessionName = args.getString("conversationName", "");
        inviteMemberStatus = args.getInt("inviteMemberStatus", 1);
        isSessionOnTop = args.getInt("isSessionOnTop", 0);
        isDND = args.getInt("isDND", 0);
        // Based only on the argument. setup makes its own decision from the cached session type,
        // which can differ.
        isGroup = mChatType == 2;
        L.d(TAG, "inviteMemberStatus: %d", inviteMemberStatus);
        L.d(TAG, "conversationId: %d", mSessionId);

        initView();
    }

    /**
     * Shows the screen from the arguments alone, before any session data exists. setup later
     * overrides visibility once the cached session is known.
     */
    private void initView() {
        L.d(TAG, "initView: %b", isGroup);
        mGroupNumberSizeTv.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        mQuitGroupBtn.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        mGroupNameTv.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        mSettingsModifyGroupAvatar.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // Chat types 3 and 8 hide both the files entry and the search entry.
        mGroupFileTv.setVisibility((mChatType == 3 || mChatType == 8) ? View.GONE : View.VISIBLE);
        mGroupFileTv.setText(mActivity.getString(R.string.chat_files));
        mGroupSearchTv.setVisibility((mChatType == 3 || mChatType == 8) ? View.GONE : View.VISIBLE);
        mActionTitleTv.setText(isGroup ? mActivity.getString(R.string.chat_group_settings_title) : mActivity.getString(R.string.chat_settings_title));

        mSettingsTopSwitch.setChecked(isSessionOnTop == 1);
        mSettingsDndSwitch.setChecked(isDND == 1);

        // Only for groups: the fixed-message switch starts from the cached session, and
        // ChatHelper.isFP14 chooses between the name row and the avatar row, the same choice setup
        // makes again.
        if (isGroup) {
            mSettingsInviteSwitch.setChecked(inviteMemberStatus == 1);
            mSettingsFixedMessageSwitch.setChecked(isAllowFixedMsg());
            changeFixedMessageMenuVisible();
            if (ChatHelper.isFP14(getContext())) {
                mSettingsModifyGroupName.setVisibility(View.GONE);
                mSettingsModifyGroupAvatar.setVisibility(View.VISIBLE);
            } else {
                mSettingsModifyGroupName.setVisibility(View.VISIBLE);
                mSettingsModifyGroupAvatar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every onResume, and again from onSessionList or onSessionInfo while hasSession is
     * false. Session type 3 takes the meeting-assistant branch and type 8 the broadcast-assistant
     * branch. ChatHelper.isChatGroup picks the group branch, and anything else is treated as a
     * one-to-one chat.
     */
    private void setup() {
        IMSession mSession = SessionCache.newCache().getSession(mSessionId);
        hasSession = mSession != null;
        L.d(TAG, "setup: %b", hasSession);
        if (mSession != null) {

            boolean isAssistant = mSession.getSessionType() == 3;
            boolean isBroadcastAssistant = mSession.getSessionType() == 8;
            // This local shadows the isGroup field, so the branch follows the cached session and
            // not the chatType argument.
            boolean isGroup = ChatHelper.isChatGroup(mSession);

            L.d(TAG, "setup isAssistant: %b, isBroadcastAssistant: %b, isGroup: %b", isAssistant, isBroadcastAssistant, isGroup);
            if (isAssistant) {
                mSettingsDividerLine.setVisibility(View.VISIBLE);
                mSettingsAssistant.setVisibility(View.VISIBLE);
                mSettingsDndAndTop.setVisibility(View.VISIBLE);
                setupMeetingAssistant();
            } else if (isBroadcastAssistant) {
                mSettingsDividerLine.setVisibility(View.VISIBLE);
                mSettingsAssistant.setVisibility(View.VISIBLE);
                mSettingsDndAndTop.setVisibility(View.VISIBLE);
                setupBroadcastAssistant();
            } else if (isGroup) {
                mGroupNumberSizeTv.setVisibility(View.VISIBLE);
                if (ChatHelper.isFP14(getContext())) {
                    mSettingsModifyGroupName.setVisibility(View.GONE);
                    mSettingsModifyGroupAvatar.setVisibility(View.VISIBLE);
                } else {
                    mSettingsModifyGroupName.setVisibility(View.VISIBLE);
                    mSettingsModifyGroupAvatar.setVisibility(View.GONE);
                }
                mSettingsSearchAndFile.setVisibility(View.VISIBLE);
                mSettingsDndAndTop.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                setupGroupChat(mSession);
            } else {
                mSettingsSearchAndFile.setVisibility(View.VISIBLE);
                mSettingsDndAndTop.setVisibility(View.VISIBLE);
                // In an end-to-end encrypted one-to-one chat the member grid is hidden.
                mRecyclerView.setVisibility(ChatHelper.isE2eeChat(mSession.getSessionId()) ? View.GONE : View.VISIBLE);
                setupSingleChat(mSession);
            }
        } else {
            // Asynchronous request. onSessionInfo caches the matching session and calls setup
            // again, which then takes the branch above.
            IMSDK.instance(mActivity).getSessionInfo(0, new long[]{mSessionId});
        }
    }

    private void setupMeetingAssistant() {
        L.d(TAG, "setupMeetingAssistant: ");
        mAssistantNameTv.setText(mActivity.getString(R.string.assistant_meeting));
        // The text is cleared so that only the background icon set on the next line shows.
        mAssistantAvatar.setText("");
        mAssistantAvatar.setBackgroundResource(R.mipmap.ic_chat_meeting_assistant);
    }

    private void setupBroadcastAssistant() {
        L.d(TAG, "setupBroadcastAssistant: ");
        mAssistantNameTv.setText(mActivity.getString(R.string.chat_broadcast_assistant));
        mAssistantAvatar.setText("");
        mAssistantAvatar.setBackgroundResource(R.mipmap.ic_chat_broadcast_assistant);
    }

    private void setupGroupChat(IMSession info) {
        // Takes the group name from the session. updateChatName ignores an empty value, so an
        // empty name keeps the current label.
        mSessionName = info != null ? info.getGroupName() : "";

        setupGroupAvatar(info);
        updateChatName(mSessionName);

        // Uses cached members when present. Otherwise getGroupSessionMembers fetches them, and its
        // callback also ends in updateGroupMembers, so both paths fill the grid the same way.
        ArrayList<AllGroupMember.GroupMember> members = SessionCache.newCache().getGroupMemberList(0, mSessionId);
        L.d(TAG, "setupGroupChat members: %d", members.size());

        if (members.isEmpty()) {
            getGroupSessionMembers();
        } else {
            updateGroupMembers(members);
        }
    }

    /**
     * With a null session nothing is drawn. The cached icon list comes first. When it is empty,
     * iconTitle is parsed as a JSON array of integers, where non-integer entries become 0:
     * "[12,34]" yields [12, 34]. A parse failure is only printed, leaving the list as far as it
     * was filled.
     */
    private void setupGroupAvatar(IMSession info) {
        if (info != null) {
            List<Integer> list = SessionCache.newCache().getGroupIconList(info.getSessionId());
            if (list.isEmpty() && !TextUtils.isEmpty(info.getIconTitle())) {
                try {
                    JSONArray array = new JSONArray(info.getIconTitle());
                    final int length = array.length();
                    for (int i = 0; i < length; i++) {
                        list.add(array.optInt(i, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final CombinedFactoryImpl factory = new CombinedFactoryImpl(mActivity, info, list);
            mGroupAvatar.drawCombined(factory);
        }
    }

    /**
     * Updates the member data and grid for a one-to-one chat. Chat type 1 also gets the end-to-end
     * entry text: the entrance string, a space, then the lock icon as an image span set over the
     * whole placeholder word.
     */
    private void setupSingleChat(IMSession session) {
        L.d(TAG, "setupSingleChat: ");
        UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(mChatId);
        if (mChatType == 1) {
            boolean isE2eeChat = ChatHelper.isE2eeChat(mSessionId);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(getString(R.string.chat_e2ee_entrance));
            SpannableString spanText = new SpannableString("chat");
            spanText.setSpan(new CenterAlignImageSpan(mActivity, R.mipmap.ic_chat_e2ee_lock), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ").append(spanText);
            mChatE2eeTv.setText(sb);

            // Message search is hidden when this session is already encrypted end to end.
            mGroupSearchTv.setVisibility(isE2eeChat ? View.GONE : View.VISIBLE);

            showE2eeChatView();
        }
        // Checks the id of the given session, or 0 when it is null; the block above checks
        // mSessionId.
        boolean isE2eeChat = ChatHelper.isE2eeChat(session == null ? 0 : session.getSessionId());
        mSettingsSearchDividerLine.setVisibility(isE2eeChat ? View.GONE : View.VISIBLE);

        // deactivateAccount can hide the pin/DND rows and the grid only when the chat is not
        // encrypted end to end.
        if (!isE2eeChat) {
            deactivateAccount();
        }
        // ChatManager gets the peer plus the current user, while the grid gets only the peer. For
        // example, with a cached peer ChatManager receives [peer, me] and the grid shows [peer,
        // Add]; with no cached peer the grid shows just [Add] (chat type 1 appends the tile).
        List<UCMContactAccount> list = new ArrayList<>();
        List<UCMContactAccount> imAccountList = new ArrayList<>();
        if (contactAccount != null) {
            imAccountList.add(contactAccount);
            list.add(contactAccount);
        }
        list.add(ContactCache.newCache().getMeAccount());

        ChatManager.newInstance().updateGroupMembers(list);
        updateGroupMemberList(imAccountList);

    }

    /**
     * When the privilege from WavePrivilegeHelper is off, every end-to-end view is hidden.
     * Otherwise the settings layout shows only inside an existing encrypted chat, and the settings
     * link follows ChatHelper.enableE2ee. The "start encrypted chat" button and its description
     * need four things: e2ee enabled, the peer's account passing isEnableWave, the chat not yet
     * encrypted, and the peer not being the current user.
     */
    private void showE2eeChatView() {
        boolean enableE2eeChat = WavePrivilegeHelper.enableE2eeChat(0);
        boolean isMe = ChatManager.newInstance().isMe(mChatId);
        boolean isE2eeChat = ChatHelper.isE2eeChat(mSessionId);
        boolean isEnableE2ee = ChatHelper.enableE2ee(mActivity, 0);
        boolean isEnableWave = ContactHelper.isEnableWave(ContactCache.newCache().getImAccounts().get(mChatId));
        L.d(TAG, "showE2eeChatView: isMe = %b, isE2eeChat = %b, isEnableE2ee = %b, isEnableWave = %b, enableE2eeChat = %b", isMe, isE2eeChat, isEnableE2ee, isEnableWave, enableE2eeChat);

        if (enableE2eeChat) {

            boolean isShowChatE2eeBtn = isEnableE2ee && isEnableWave && !isE2eeChat && !isMe;
            mSettingsE2ee.setVisibility(isE2eeChat ? View.VISIBLE : View.GONE);
            mChatE2eeSettingTv.setVisibility(isEnableE2ee ? View.VISIBLE : View.GONE);
            mChatE2eeTv.setVisibility(isShowChatE2eeBtn ? View.VISIBLE : View.GONE);
            mChatE2eeDescTv.setVisibility(isShowChatE2eeBtn ? View.VISIBLE : View.GONE);
        } else {
            mSettingsE2ee.setVisibility(View.GONE);
            mChatE2eeSettingTv.setVisibility(View.GONE);
            mChatE2eeTv.setVisibility(View.GONE);
            mChatE2eeDescTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the screen from the cache on each resume, so changes made on screens opened
        // from here show up on return.
        setup();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the @Subscribe handlers; a dialog still open is dismissed with the fragment.
        MessageBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The pinned-message menu and its divider both need a group plus ChatHelper.isFP13; the second
     * line states the same rule negated.
     */
    private void changeFixedMessageMenuVisible() {
        updateFixMsgSize();
        mSettingsFixedMsgTv.setVisibility((isGroup && ChatHelper.isFP13(mActivity)) ? View.VISIBLE : View.GONE);
        mSettingsFixedMsgLine.setVisibility((!isGroup || !ChatHelper.isFP13(mActivity)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the menu label as the title followed by the count in parentheses, for example "(3)"
     * when the cached session has three fixed messages.
     */
    private void updateFixMsgSize() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.chat_message_fixed_reminder_title));
        sb.append("(").append(getFixMsgSize()).append(")");
        mSettingsFixedMsgTv.setText(sb);
    }

    /**
     * Returns 0 when the session is not cached.
     */
    private long getFixMsgSize() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        return session == null ? 0L : session.getFixMsgSize();
    }

    private boolean isOnTop() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        return session != null && session.getSessionOnTop() == 1;
    }

    private boolean isAllowFixedMsg() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        return session != null && 1 == session.getAllowFixMsg();
    }

    // At most 10 sessions may be pinned to the top
    private boolean disableTop() {
        // Counts the pinned sessions across the whole cache: 10 pinned returns true, 9 returns
        // false.
        boolean disableTop = false;
        int size = 0;
        for (IMSession info : SessionCache.newCache().getAllSession()) {
            if (info.getSessionOnTop() == 1) {
                size++;
            }
        }
        if (size >= 10) {
            disableTop = true;
        }
        return disableTop;
    }


    /**
     * An empty or null name leaves both labels and mSessionName unchanged.
     */
    private void updateChatName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mSessionName = name;
            mGroupNameTv.setText(mSessionName);
            mGroupNameOldTv.setText(mSessionName);
        }
    }

    /**
     * The callback gives the account and the member result. A null result leaves the grid as it
     * was.
     */
    private void getGroupSessionMembers() {
        SessionMembersTask.newTask().getSessionMembers(mActivity, 0, mSessionId, (account, groupMember) -> {
            L.d(TAG, "onSessionMembers account: %d, groupMember: " + groupMember, account);
            if (groupMember != null) {
                updateGroupMembers(groupMember.getMemberList());
            }
        });
    }

    /**
     * Builds both member lists from the server's member entries. Every entry goes into the full
     * list, and only the first nine go into the grid list. Members missing from the contact cache
     * get a placeholder named by extension and typed "account_unknown", which onItemClick handles
     * apart. Example: 12 members show a grid of 9 plus the add tile, while the count and the list
     * passed on show 12.
     */
    private void updateGroupMembers(List<AllGroupMember.GroupMember> members) {
        ArrayList<UCMContactAccount> imAccountList = new ArrayList<>();
        ArrayList<UCMContactAccount> allAccountList = new ArrayList<>();
        // Caps the grid at nine members, leaving the tenth cell of the two rows for the add tile.
        int length = Math.min(members.size(), 9);
        for (int i = 0; i < members.size(); i++) {
            AllGroupMember.GroupMember member = members.get(i);
            // The owner id and isGroupOwner are recomputed on every call. If no member matches the
            // current user, isGroupOwner keeps its previous value.
            if (member.isGroupOwner()) {
                mGroupOwnerId = ContactHelper.safeLong(member.getAccount());
            }
            if (ChatManager.newInstance().isMe(ContactHelper.safeLong(member.getAccount()))) {
                isGroupOwner = member.isGroupOwner();
            }
            UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(ContactHelper.safeLong(member.getAccount()));
            if (contactAccount == null) {
                contactAccount = new UCMContactAccount();
                contactAccount.setExtension(member.getExtension());
                contactAccount.setFirstName(member.getExtension());
                contactAccount.setAccount_type("account_unknown");
            }
            contactAccount.setGroupMember(true);
            if (i < length) {
                imAccountList.add(contactAccount);
            }
            allAccountList.add(contactAccount);
        }
        L.d(TAG, "updateGroupMembers isGroupOwner: %b, groupOwnerId: %d", isGroupOwner, mGroupOwnerId);
        // Sorting happens before storing so that both lists begin with the owner when
        // sortGroupMembers finds them among the first nine.
        sortGroupMembers(imAccountList, allAccountList);

        mAllAccountsList.clear();
        mAllAccountsList.addAll(allAccountList);
        updateGroupMemberList(imAccountList);
        // Owners get the disband label and the owner-only rows (invite, transfer, divider, fixed
        // message); the others get the quit label.
        mQuitGroupBtn.setText(isGroupOwner ? mActivity.getString(R.string.chat_disband_group) : mActivity.getString(R.string.chat_quit_group));
        mSettingsExit.setVisibility(View.VISIBLE);
        mSettingsInvite.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        mSettingsTransfer.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        mSettingsDividerLine.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        mSettingsFixedMessage.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
        // This setChecked also runs the invite switch's listener whenever the state changes.
        mSettingsInviteSwitch.setChecked(inviteMemberStatus == 1);
        ChatManager.newInstance().updateGroupMembers(mAllAccountsList);

        // Tells the hosting ChatDetailActivity who owns the group; under any other host activity
        // this step is skipped.
        if (getActivity() instanceof ChatDetailActivity) {
            ((ChatDetailActivity) getActivity()).updateGroupOwner(mGroupOwnerId, isGroupOwner);
        }

        // Transfer counts as enabled when the group has more than one member.
        // setCompoundDrawablesRelative uses the bounds already set on a drawable, so they are set
        // to its intrinsic size first.
        boolean enableTransfer = isTransferEnabled();
        Drawable drawable = ActivityCompat.getDrawable(mActivity, enableTransfer ? R.mipmap.ic_chat_next : R.mipmap.ic_chat_next_grey);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mTransferOwnerTv.setTextColor(ActivityCompat.getColor(mActivity, enableTransfer ? R.color.black : R.color.color_C4C7CC));
        mTransferOwnerTv.setCompoundDrawablesRelative(null, null, drawable, null);


        // Publishes the raw member entries on the bus under "groupMemberChanged" for subscribers
        // elsewhere.
        MessageExtra messageExtra = MessageExtra.newExtra()
                .put("members", members)
                .build();
        MessageBus.getDefault().post("groupMemberChanged", messageExtra);
    }

    /**
     * For chat type 1, a peer missing from the contact cache hides the pin/DND rows and the member
     * grid.
     */
    private void deactivateAccount() {
        if (mChatType == 1) {
            UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(mChatId);
            boolean inactive = contactAccount == null;
            mSettingsDndAndTop.setVisibility(inactive ? View.GONE : View.VISIBLE);
            mRecyclerView.setVisibility(inactive ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Dispatches by view id to the handlers below. Ids that match no branch do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            goBack();
        } else if (id == R.id.btn_quit_group) {
            // The quit button confirms a disband for owners and a leave for the others; both
            // dialogs end in quitGroup.
            if (isGroupOwner) {
                confirmDisbandGroup();
            } else {
                confirmExitGroup();
            }
        } else if (id == R.id.tv_group_members) {
            lookAllGroupNumbers();
        } else if (id == R.id.tv_group_file) {
            lookGroupFiles();
        } else if (id == R.id.tv_group_search) {
            gotoMessageSearch();
        } else if (id == R.id.chat_settings_modify_avatar) {
            gotoModifyGroupAvatar();
        } else if (id == R.id.chat_settings_group_name) {
            gotoModifyGroupName();
        } else if (id == R.id.chat_settings_transfer_owner) {
            transferGroupOwner();
        } else if (id == R.id.tv_chat_e2ee) {
            getChatUserE2eeBundle();
        } else if (id == R.id.tv_chat_e2ee_settings) {
            toE2eeChatSettings();
        } else if (id == R.id.tv_chat_e2ee_more) {
            // Opens a fixed help page in the browser through Common.openBrowser.
            Common.openBrowser(mActivity,
                    "https://docs.vendor.example/results-page/?wd_asp=1&asp_s=end%20to%20end%20encryption%20chat&exact=true&category=UCM6300%20Ecosystem");
        } else if (id == R.id.chat_settings_fixed_msg_menu) {
            // The pinned-message screen receives this session's id under the "sessionId" extra.
            Intent intent = new Intent(mActivity, ChatPinnedMessageActivity.class);
            intent.putExtra("sessionId", mSessionId);
            mActivity.startActivity(intent);
        }
    }


    /**
     * Kept in the dialog field so onDestroy can dismiss it. A confirmed name goes to
     * modifyGroupName.
     */
    private void gotoModifyGroupName() {
        dialog = ChatGroupModifyFragment.newInstance(mSessionId, mSessionName);
        dialog.setOnModifyGroupNameListener(this::modifyGroupName);
        dialog.show(getChildFragmentManager(), "modify");
    }

    /**
     * Sends the rename for account 0 through IMRequest, which here shows loading, failure and
     * error toasts and handles a dropped socket. On success both name labels are set directly;
     * mSessionName changes only when onChangedGroupName passes a name to updateChatName.
     */
    private void modifyGroupName(String name) {
        new IMRequest.Builder<BaseResponse>()
                .with(mActivity)
                .account(0)
                .action("changeSessionName")
                .handleSocketDisconnected(true)
                .showLoading(true)
                .showFailedToast(true)
                .showErrorToast(true)
                .response(BaseResponse.class)
                .onRequestCallback(() -> {
                    return IMSDK.instance(mActivity).changeGroupName(0, mSessionId, name);
                })
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "modifyGroupName: %b", success);
                    if (success) {
                        mGroupNameTv.setText(name);
                        mGroupNameOldTv.setText(name);
                    }
                })
                .build()
                .send();
    }

    /**
     * Asks the hosting ChatDetailActivity to switch to its avatar-editing fragment. Under another
     * host activity the click does nothing.
     */
    private void gotoModifyGroupAvatar() {
        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).switchFragment(6);
        }
    }

    /**
     * Sends 1 or 0 for this session. Only a successful result stores the new flag through
     * ChatManager.keepAllowFixMsg, which isAllowFixedMsg then reads back from the session cache.
     */
    private void settingFixedMessage(boolean checked) {
        MessageFixedTask.newTask().allowFixedMessage(mActivity, mSessionId, checked ? 1 : 0,
                result -> {
                    L.d(TAG, "settingFixedMessage: %b", result);
                    if (result) {
                        ChatManager.newInstance().keepAllowFixMsg(mSessionId, checked ? 1 : 0);
                    }
                });
    }

    private void toE2eeChatSettings() {
        E2eeChatSettingsActivity.start(mActivity);
    }

    /**
     * Opens a chat with the cached peer, passing true as the flag; a peer missing from the cache
     * means nothing happens.
     */
    private void toE2eeChat() {
        L.d(TAG, "toE2eeChat");
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(mChatId);
        if (account != null) {
            ChatComponent.newInstance().toChat(mActivity, account, true);
        }
    }

    /**
     * Needs a cached peer with a positive user id, or it returns at once. An error code of 0 with
     * a non-empty bundle opens the encrypted chat. A non-zero code shows the mapped server error,
     * and a null result does nothing.
     */
    private void getChatUserE2eeBundle() {
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(mChatId);
        if (account == null || account.getUser_id() <= 0L) {
            return;
        }
        new IMRequest.Builder<E2eeGetBundleEntity>()
                .with(mActivity)
                .action("e2eeGetBundle")
                .account(0)
                .response(E2eeGetBundleEntity.class)
                .showLoading(true)
                .showErrorToast(true)
                .onRequestCallback(() -> {
                    // Asks for the peer's bundle, passing the current time in milliseconds with
                    // the request.
                    return IMSDK.instance(mActivity).e2eeGetBundle(0, account.getUserId(), System.currentTimeMillis());
                })
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "getChatUserE2eeBundle: %b", success);
                    E2eeGetBundleEntity result = response.getResult();
                    if (result != null) {
                        if (result.getErrorCode() == 0) {
                            if (!TextUtils.isEmpty(result.getBundle())) {
                                toE2eeChat();
                            }
                        } else {
                            Toast.makeText(mActivity, ErrorCode.getServerErrorCode(mActivity, result.getErrorCode()), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build()
                .send();
        L.d(TAG, "get chat user e2ee bundle");
    }

    /**
     * Needs more than one member. It opens the same member screen as lookAllGroupNumbers, passing
     * true as the extra last argument.
     */
    private void transferGroupOwner() {
        if (!isTransferEnabled()) {
            L.w(TAG, "the chat group has no more members, so don't transfer owner");
            return;
        }
        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).switchFragment(2, mAllAccountsList, isGroupOwner, mGroupOwnerId, inviteMemberStatus, true);
        }
    }

    /**
     * Confirming runs quitGroup, which checks isGroupOwner again before it picks the delete call.
     */
    private void confirmDisbandGroup() {
        new DefaultDialog.Builder(mActivity)
                .setMessage(getString(R.string.chat_disband_group_title))
                .setSubMessage(getString(R.string.chat_disband_group_message))
                .setPositiveButtonText(getString(R.string.chat_disband_group), (dialog, which) -> quitGroup())
                .build()
                .show();
    }


    /**
     * Both navigation helpers only work when the host is ChatDetailActivity.
     */
    private void lookGroupFiles() {
        if (getActivity() instanceof ChatDetailActivity) {
            ((ChatDetailActivity) getActivity()).toFiles();
        }
    }

    private void gotoMessageSearch() {
        if (getActivity() instanceof ChatDetailActivity) {
            ((ChatDetailActivity) getActivity()).toMessageSearch();
        }
    }

    /**
     * Hands the full member list and the owner and invite state to the host's member screen.
     */
    private void lookAllGroupNumbers() {
        if (mActivity instanceof ChatDetailActivity) {
            ((ChatDetailActivity) mActivity).switchFragment(2, mAllAccountsList, isGroupOwner, mGroupOwnerId, inviteMemberStatus);
        }
    }


    private void confirmExitGroup() {
        new DefaultDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.chat_group_left_dialog_message))
                .setPositiveClickListener((dialog, which) -> quitGroup())
                .build()
                .show();
    }


    /**
     * Owners delete the group and the others leave it. Results come back in onDeleteGroup and
     * onLeaveGroup, which close the screen on success.
     */
    private void quitGroup() {
        if (isGroupOwner) {
            IMSDK.instance(mActivity).deleteGroup(0, mSessionId);
        } else {
            IMSDK.instance(mActivity).leaveGroup(0, mSessionId);
        }
    }

    /**
     * The position indexes mAccountsList, the adapter's list. Taps are ignored in session type 3.
     * The add tile opens the invite screen, a placeholder member opens the contact detail with a
     * null account, and any other member opens their own detail.
     */
    @Override
    public void onItemClick(View view, int position) {
        UCMContactAccount account = mAccountsList.get(position);
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        if (session != null && session.getSessionType() == 3) {
            return;
        }
        if (ACCOUNT_TYPE_ADD.equals(account.getAccount_type())) {
            inviteGroupMembers();
        } else if ("account_unknown".equals(account.getAccount_type())) {
            ContactDetailActivity.startContactDetail((Context) mActivity, (UCMContactAccount) null);
        } else {
            ContactDetailActivity.startContactDetail(mActivity, account);
        }
    }

    /**
     * Takes the member ids last given to ChatManager and maps them through the contact cache; ids
     * without a cached contact are left out of the accounts that the invite screen receives.
     */
    private void inviteGroupMembers() {
        List<Long> memberIds = ChatManager.newInstance().getGroupMemberIds();
        ArrayList<UCMContactAccount> list = new ArrayList<>();
        for (Long memberId : memberIds) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(memberId);
            if (account != null) {
                list.add(account);
            }
        }
        InviteContactActivity.start(mActivity, new InviteData.Builder()
                .mode(1)
                .isFinishSelf(false)
                .isGroupChat(2 == mChatType)
                .isGroupOwner(isGroupOwner)
                .disAccounts(list)
                .build());
    }

    /**
     * A group holding only its owner, where the size is 1, cannot be transferred.
     */
    private boolean isTransferEnabled() {
        return mAllAccountsList.size() > 1;
    }

    /**
     * Looks for the owner only in the short grid list. When found, the owner is removed from both
     * lists, both are sorted with ContactComparator, and the owner goes back in at index 0 of
     * each. Example: [B, Owner, A] becomes [Owner, A, B]. An owner outside the first nine is
     * sorted along with the others.
     */
    private void sortGroupMembers(ArrayList<UCMContactAccount> simpleList, ArrayList<UCMContactAccount> allList) {
        UCMContactAccount ownerAccount = null;

        for (int i = 0; i < simpleList.size(); i++) {
            if (mGroupOwnerId == simpleList.get(i).getUserId()) {
                ownerAccount = simpleList.remove(i);
                allList.remove(ownerAccount);
                break;
            }
        }

        simpleList.sort(new ContactComparator<>());
        allList.sort(new ContactComparator<>());

        if (ownerAccount != null) {
            simpleList.add(0, ownerAccount);
            allList.add(0, ownerAccount);
        }
    }


    @Override
    public void onLeaveGroup(int account, boolean success, long conversationId) {
        super.onLeaveGroup(account, success, conversationId);
        // Reacts only to a successful leave of this session while attached. When ChatHelper.isFP14
        // is true the local session is also deleted, then the host gets RESULT_OK and goes back.
        if (success && conversationId == mSessionId && mActivity != null) {
            if (ChatHelper.isFP14(mActivity)) {
                MessageManager.instance(mActivity).deleteSession(account, conversationId);
            }
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDeleteGroup(int account, boolean success) {
        super.onDeleteGroup(account, success);
        // Any successful group deletion closes the screen, since the callback carries no session
        // id to compare.
        if (success && mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.onBackPressed();
        }

    }

    /**
     * Removes kicked members: each entry of the lists is checked against the whole deleteList, so
     * the order of deleteList does not matter.
     */
    @Override
    public void onKickOutMember(int account, boolean success, List<DeleteSessionMember.DeleteMemberList> deleteList) {
        super.onKickOutMember(account, success, deleteList);
        if (success) {
            int i = 0;
            // Works on a copy so the adapter's list changes only through updateGroupMemberList.
            // The decrement after a removal makes the loop's increment stay on the element that
            // shifted into that index; for example, removing index 1 of [A, B, C] checks C next at
            // index 1.
            List<UCMContactAccount> newList = new ArrayList<>(mAccountsList);
            while (i < newList.size()) {
                UCMContactAccount account1 = newList.get(i);
                if (isDeleted(deleteList, String.valueOf(account1.getUser_id()))) {
                    newList.remove(i);
                    --i;
                }
                ++i;
            }

            // The full list is edited in place with the same step-back trick. This changes the
            // count shown by updateChatMembersCount.
            for (int j = 0; j < mAllAccountsList.size(); j++) {
                UCMContactAccount account1 = mAllAccountsList.get(j);
                if (isDeleted(deleteList, String.valueOf(account1.getUser_id()))) {
                    mAllAccountsList.remove(j);
                    --j;
                }
            }
            updateGroupMemberList(newList);
        }

    }

    /**
     * Compares the id as text with each entry's account string, so both sides must use the same
     * number format; an empty deleteList returns false.
     */
    private boolean isDeleted(List<DeleteSessionMember.DeleteMemberList> deleteList, String id) {
        for (DeleteSessionMember.DeleteMemberList member : deleteList) {
            if (id.equals(member.getAccount())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onChangedGroupName(int account, long conversationId, String name) {
        super.onChangedGroupName(account, conversationId, name);
        // Name changes for other sessions are ignored.
        if (conversationId != mSessionId) {
            return;
        }
        updateChatName(name);
    }

    @Override
    public void onAddGroupMember(int account, ChangeSessionMember changeMembers) {
        super.onAddGroupMember(account, changeMembers);
        // Only an error code of 0 counts. A null member list is treated as empty, and added
        // accounts missing from the contact cache are skipped.
        boolean success = changeMembers.getErrorCode() == 0;
        if (success) {
            List<ChangeSessionMember.MemberResult> memberLists = changeMembers.getMemberList();
            if (null == memberLists) {
                memberLists = new ArrayList<>();
            }
            // The copy already holds any add tile, so updateGroupMemberList does not insert a
            // second one; new members go after it and are not capped at nine here.
            List<UCMContactAccount> mList = new ArrayList<>(mAccountsList);
            for (ChangeSessionMember.MemberResult mResult : memberLists) {
                // A member with no account string is looked up as "0".
                long userId = IMUtil.safeLong(mResult.getAccount() == null ? "0" : mResult.getAccount());
                UCMContactAccount acc = ContactCache.newCache().getImAccounts().get(userId);
                if (acc != null) {
                    mList.add(acc);
                    mAllAccountsList.add(acc);
                }
            }
            updateGroupMemberList(mList);
            ChatManager.newInstance().updateGroupMembers(mAllAccountsList);
            // A successful add also closes the host activity after a short delay (see
            // finishActivity).
            finishActivity();
        }
    }

    @Override
    public void onOtherInviteChanged(int account, AllowInviteEntity allowInvite) {
        super.onOtherInviteChanged(account, allowInvite);
        // Only account 0 and this session count. On an error the status is kept, so the switch
        // returns to the last confirmed value: for example, a failed switch-off with status 1 sets
        // it back on.
        if (account == 0 && mSessionId == allowInvite.getSessionId()) {
            if (allowInvite.getErrorCode() == 0) {
                inviteMemberStatus = allowInvite.getStatus();
            }
            mSettingsInviteSwitch.setChecked(inviteMemberStatus == 1);
        }
    }

    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem item) {
        super.onMessageReceived(account, item);
        int msgType = item.getMsgType();
        int msgSubType = item.getMsgSubType();
        // Only message type 4 for this session is handled; the sub-types below are checked
        // independently, not as else-branches.
        if (4 == msgType && item.getSessionId() == mSessionId) {
            // invite permission changed by the owner
            if (11 == msgSubType && !isGroupOwner) {
                try {
                    // The add tile is removed from a copy, and updateGroupMemberList puts it back
                    // at the front only when the new status is 1. A missing "status" reads as 0,
                    // so the tile then stays hidden. A body that is not valid JSON leaves the
                    // status and the grid unchanged.
                    List<UCMContactAccount> list = new ArrayList<>(mAccountsList);
                    JSONObject json = new JSONObject(item.getMsgBody());
                    inviteMemberStatus = json.optInt("status");
                    for (int i = 0; i < list.size(); i++) {
                        if (ACCOUNT_TYPE_ADD.equals(list.get(i).getAccount_type())) {
                            list.remove(i);
                            i--;
                        }
                    }
                    updateGroupMemberList(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sub-type 29 re-reads the allow-fixed flag for owners only; that setChecked call also
            // runs the switch's listener.
            if (29 == msgSubType && isGroupOwner) {
                mSettingsFixedMessageSwitch.setChecked(isAllowFixedMsg());
            }

            // Sub-types 27 and 28 refresh the pinned-message menu and its count.
            if (27 == msgSubType || 28 == msgSubType) {
                changeFixedMessageMenuVisible();
            }

            // These sub-types reload the cached member list for this account and rebuild both
            // member lists.
            if (msgSubType == 0
                    || msgSubType == 1
                    || msgSubType == 2
                    || msgSubType == 5) {

                L.d(TAG, "onMessageReceived: update group members");
                ArrayList<AllGroupMember.GroupMember> list = SessionCache.newCache().getGroupMemberList(account, mSessionId);
                updateGroupMembers(list);
            }
        }
    }

    @Override
    public void onChatOnTop(int account, SessionStatusCommonResponse response) {
        super.onChatOnTop(account, response);
        // The switch is synced only for this session, while an error toast is shown whatever
        // session the response names.
        if (response.getSessionId() == mSessionId) {
            mSettingsTopSwitch.setChecked(response.getStatus() == 1);
        }
        if (response.getErrorCode() != 0) {
            Toast.makeText(mActivity, ErrorCode.getServerErrorCode(mActivity, response.getErrorCode()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSessionList(int account, List<IMSession> list) {
        super.onSessionList(account, list);
        L.d(TAG, "has session: %b", hasSession);
        // Retries setup while the session was still missing from the cache. For account 0 the
        // pinned-message count is always refreshed, since the list may carry new counts.
        if (!hasSession) {
            setup();
        }
        if (account == 0) {
            updateFixMsgSize();
        }
    }


    /**
     * The server's answer for a session that was not cached (setup asked for it): it is cached and
     * the screen set up from it.
     */
    @Override
    public void onSessionInfo(int account, List<SessionInfo.SessionList> sessions) {
        super.onSessionInfo(account, sessions);
        for (IMSession session : IMUtil.convertSession(sessions)) {
            if (account == 0 && !hasSession && session.getSessionId() == mSessionId) {
                SessionCache.newCache().updateIMSessionCache(session);
                setup();
            }
        }
    }

    @Override
    public void onTimeout(int account, Map<Long, IMTimeoutEntity> map) {
        super.onTimeout(account, map);
    }

    private void finishActivity() {
        // The 500 ms delay runs on a Handler bound to the calling thread's Looper. The null check
        // covers the fragment having been detached by the time it fires.
        new Handler().postDelayed(() -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }, 500);
    }


    @Override
    public void onAccountStatusChanged() {
        super.onAccountStatusChanged();
        // Rebinds every grid cell with the "notify_status_changed" payload, and only while the
        // fragment is attached, since the adapter exists only after onViewCreated.
        if (isAdded()) {
            mGroupMemberAdapter.notifyItemRangeChanged(0, mAccountsList.size(), "notify_status_changed");
        }
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();
        if (isAdded()) {
            mGroupMemberAdapter.notifyItemRangeChanged(0, mAccountsList.size(), "notify_status_changed");
        }
    }

    @Override
    public void onChangeConfig(int account, ChangeConfigEntity changeConfigEntity) {
        super.onChangeConfig(account, changeConfigEntity);
        // Configuration changes matter only in an encrypted chat, where the one-to-one views are
        // rebuilt from the cached session.
        if (ChatHelper.isE2eeChat(mSessionId)) {
            IMSession session = SessionCache.newCache().getSession(mSessionId);
            if (session != null) {
                setupSingleChat(session);
            }
        }
    }

    @Override
    public void onGroupMembersChanged(int account, long sessionId) {
        super.onGroupMembersChanged(account, sessionId);
        L.d(TAG, "onGroupMembersChanged sessionId: %d", sessionId);
        // Reloads the cached members for this session only and rebuilds both lists through
        // updateGroupMembers.
        if (sessionId == mSessionId) {
            ArrayList<AllGroupMember.GroupMember> list = SessionCache.newCache().getGroupMemberList(account, sessionId);
            updateGroupMembers(list);
        }
    }

    @Override
    public void onUpdateGroupsIcon(int account, SessionLasSeq sessionLasSeq) {
        super.onUpdateGroupsIcon(account, sessionLasSeq);
        List<SessionLasSeq.SessionLastList> sessionList = sessionLasSeq.getSessionList();
        // Redraws the avatar each time this session appears in the update; the session comes from
        // findSession, not from the plain cache lookup.
        for (SessionLasSeq.SessionLastList session : sessionList) {
            if (session.getSessionId() == mSessionId) {
                setupGroupAvatar(SessionCache.newCache().findSession(mActivity, mSessionId));
            }
        }
    }

    @Override
    public void onChatGroupIconChanged(int account, UpdateGroupIconResponse response) {
        super.onChatGroupIconChanged(account, response);
        L.d(TAG, "onChatGroupIconChanged: ");

        // Ignores icon changes of other sessions.
        if (mSessionId == response.getSessionId()) {
            setupGroupAvatar(SessionCache.newCache().findSession(mActivity, mSessionId));
        }
    }


    /**
     * Adds the add tile when the list has none: at the front for chat type 2 when the user owns
     * the group or invites are allowed, at the end for chat type 1, and never for other types. For
     * example, a non-owner with invites off gets none. The given list is itself changed by this
     * insert. The adapter data is then replaced in place, with a remove of the old size, an insert
     * of the new size and a change notification.
     */
    private void updateGroupMemberList(List<UCMContactAccount> accounts) {
        int index = indexOfAdd(accounts);
        L.d(TAG, "updateGroupMemberList index: %d, chatType: %d, list: %d", index, mChatType, accounts.size());
        if (index < 0) {
            if (2 == mChatType && (isGroupOwner || inviteMemberStatus == 1)) {
                accounts.add(0, toAddAccount());
            } else if (1 == mChatType) {
                accounts.add(toAddAccount());
            }
        }
        mGroupMemberAdapter.setOwnerId(mGroupOwnerId);
        mGroupMemberAdapter.notifyItemRangeRemoved(0, mAccountsList.size());
        mAccountsList.clear();
        mAccountsList.addAll(accounts);
        mGroupMemberAdapter.notifyItemRangeInserted(0, mAccountsList.size());
        mGroupMemberAdapter.notifyItemRangeChanged(0, mAccountsList.size());
        updateChatMembersCount();
    }

    private void updateChatMembersCount() {
        L.d(TAG, "updateChatMembersCount: %d", mAllAccountsList.size());
        // The count comes from mAllAccountsList, not from the grid, so 12 members show as 12 even
        // though the grid holds nine.
        mGroupNumberSizeTv.setText(String.format(mActivity.getString(R.string.chat_group_members), mAllAccountsList.size()));
    }


    /**
     * One shared instance is kept so that the add tile is the same object in every list built
     * here.
     */
    private UCMContactAccount toAddAccount() {
        if (mAddAccount == null) {
            mAddAccount = new UCMContactAccount();
            mAddAccount.setAccount_type(ACCOUNT_TYPE_ADD);
            mAddAccount.setFullname(mActivity.getString(R.string.chat_group_member_add));
        }
        return mAddAccount;
    }


    /**
     * Returns the index of the first add tile, or -1 when there is none. It calls equals on each
     * entry's account type, so every entry needs a non-null type.
     */
    private int indexOfAdd(List<UCMContactAccount> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAccount_type().equals(ACCOUNT_TYPE_ADD)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bus event "group_avatar_modify" with the group's session id. A match redraws from the cache,
     * and a session missing from the cache draws nothing.
     */
    @Subscribe(action = "group_avatar_modify")
    public void onGroupAvatarModify(long groupId) {
        L.d(TAG, "onGroupAvatarModify: %d", groupId);
        if (groupId == mSessionId) {
            IMSession session = SessionCache.newCache().getSession(groupId);
            setupGroupAvatar(session);
        }
    }


    /**
     * A privilege change recomputes which end-to-end views are visible.
     */
    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData wpcData) {
        L.d(TAG, "onUpdateWavePrivilege: ");
        showE2eeChatView();
    }
}

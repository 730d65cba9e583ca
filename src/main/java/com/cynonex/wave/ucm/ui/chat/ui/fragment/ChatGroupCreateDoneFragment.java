/*
 * Final step of building a group chat: it shows the chosen members in a five-column grid led by an
 * "Add" tile and the current user, lets the user name the group, and creates the chat when the
 * create button is tapped. The member list lives in InviteCache. updateData rebuilds the shared
 * accounts list from that cache on resume, on being shown again and on an OK result, then
 * refreshes the adapter, the member count and the default-name hint. setupIntent must run before
 * updateData because it creates memberAdapter. When the host activity supplies a uuid or
 * reservation id, creation first looks for existing group sessions with the same users and only
 * then creates a conference session; otherwise a plain group conversation is started.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComparator;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.Conversation;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnViewGroupInterceptTouchListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatGroupMemberAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatSendComponentFP11;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.ui.widget.TouchLinearLayout;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks, grid item clicks and root-layout touch interception.
 */
public class ChatGroupCreateDoneFragment extends ChatBaseFragment implements View.OnClickListener,
		OnItemClickListener, OnViewGroupInterceptTouchListener {

	private static final String TAG = "ChatGroupCreateDoneFragment";
	private ClearEditText edtGroupName;
	private TextView tvNumbers;
	private ChatGroupMemberAdapter memberAdapter;
	/**
	 * Last default name computed by checkIsNeedUpdateEditText. It is compared against the field
	 * text to decide whether the hint may be replaced, and createGroup uses it when the field is
	 * blank.
	 */
	private String mCurrentDefGroupName;
	/**
	 * Same list instance handed to the adapter and mutated in place, followed by
	 * notifyDataSetChanged. After updateData it holds the "Add" placeholder at 0, the current user
	 * at 1, then sorted invited accounts, then disabled accounts. That is why the member count is
	 * size - 1: with 3 invited, the list size is 5 and 4 members are shown.
	 */
	private final List<UCMContactAccount> accounts = new ArrayList<>();
	private TextView mCreateBtn;
	/**
	 * These five fields are copied from ChatGroupCreateActivity in setupIntent; a non-empty uuid
	 * or reservationId switches creation to conference mode.
	 */
	private String reservationId;
	private String uuid;
	private String confTheme;
	private boolean hasHistory;
	private boolean enableBindSession;
	private RecyclerView recyclerView;
	private TextView mActionTitle;

	/**
	 * Stores the selected accounts under "data", the key that setupIntent reads back.
	 */
	public static ChatGroupCreateDoneFragment newInstance(ArrayList<UCMContactAccount> data) {
		ChatGroupCreateDoneFragment fragment = new ChatGroupCreateDoneFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("data", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_create_group_done, container, false);
		immersionMode(view);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findView wires the views and then calls setupIntent, so the adapter exists before
		// onResume calls updateData.
		findView(view);
	}

	/**
	 * Re-reads the arguments and the host activity fields and builds a fresh adapter; the list
	 * itself is refreshed later by updateData.
	 */
	public void onNewIntent() {
		setupIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
		L.i(TAG, "onResume");
		// Rebuilds the list on every resume so members picked in the invite screen show up on
		// return.
		updateData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		L.d(TAG, "onHiddenChanged");
		// Nothing below should run once the fragment is detached, because it touches views and
		// mActivity.
		if (!isAdded()) {
			L.d(TAG, "fragment is not add ");
			return;
		}
		// When hidden, focus is dropped and the keyboard closed; when shown again, the list is
		// rebuilt.
		if (hidden) {
			if (mActivity != null) {
				edtGroupName.clearFocus();
				Common.hiddenInputSoft(mActivity, edtGroupName);
			}
		} else {
			updateData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		L.i(TAG, "onPause");
		if (mActivity != null) {
			edtGroupName.clearFocus();
			Common.hiddenInputSoft(mActivity, edtGroupName);
		}
	}

	/**
	 * The title set here is the default and may be replaced in setupIntent when enableBindSession
	 * is true. Both buttons route to onClick.
	 */
	private void findView(View view) {
		recyclerView = view.findViewById(R.id.recyclerView);
		tvNumbers = view.findViewById(R.id.tv_group_members_num);
		edtGroupName = view.findViewById(R.id.edt_group_name);
		mCreateBtn = view.findViewById(R.id.btn_create_group);
		mCreateBtn.setClickable(true);
		mActionTitle = view.findViewById(R.id.tv_actionbar_title);
		mActionTitle.setText(mActivity.getString(R.string.chat_group_create));
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.btn_create_group).setOnClickListener(this);
		// Touches on the root are reported to onInterceptTouchEvent, which closes the keyboard.
		TouchLinearLayout rootView = view.findViewById(R.id.rootView);
		rootView.setOnViewGroupInterceptTouchListener(this);
		setupIntent();
	}

	private void setupIntent() {
		L.d(TAG, "setupIntent ");
		memberAdapter = new ChatGroupMemberAdapter(mActivity, accounts, 0);
		memberAdapter.setEditable(true);
		memberAdapter.setOnItemClickListener(this);
		// position indexes accounts directly. The removed account is also dropped from InviteCache
		// so the next updateData does not bring it back. The default-name hint and the count are
		// then recomputed.
		memberAdapter.setOnDeleteGroupMemberListener(position -> {
			UCMContactAccount remove = accounts.remove(position);
			InviteCache.newCache().getAccounts().remove(remove);
			memberAdapter.notifyDataSetChanged();
			checkIsNeedUpdateEditText();
			tvNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size() - 1));
		});
		// Five members per row, scrolling vertically.
		GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 5);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(memberAdapter);

		Bundle args = getArguments();
		if (args != null) {
			ArrayList<UCMContactAccount> list = args.getParcelableArrayList("data");

			if (getActivity() instanceof ChatGroupCreateActivity) {
				ChatGroupCreateActivity chatGroupCreate = (ChatGroupCreateActivity) getActivity();
				String groupName = chatGroupCreate.getGroupName();
				this.uuid = chatGroupCreate.getUuid();
				this.confTheme = groupName;
				this.reservationId = chatGroupCreate.getReservationId();
				this.hasHistory = chatGroupCreate.isHasHistory();
				this.enableBindSession = chatGroupCreate.isEnableBindSession();
				// The activity's group name prefills the field and also serves as confTheme for
				// conference sessions.
				edtGroupName.setText(groupName);
				if (enableBindSession) {
					mActionTitle.setText(mActivity.getString(R.string.chat_create_meeting_group));
				}
			}

			if (list != null) {
				// The current user is kept out of the cache, because addMeAccount reinserts it at
				// a fixed position.
				list.remove(ContactCache.newCache().getMeAccount());
				InviteCache.newCache().updateAccounts(list);
			}
		}
	}


	/**
	 * The placeholder is recognised in onItemClick only by the account type "Add". It is inserted
	 * at index 0 after addMeAccount, so it comes before the current user.
	 */
	private void addEditAccount() {
		UCMContactAccount account = new UCMContactAccount();
		account.setAccount_type("Add");
		accounts.add(0, account);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			mActivity.onBackPressed();
		} else if (id == R.id.btn_create_group) {
			// Conference mode checks for existing sessions first; otherwise a plain group is
			// created directly.
			if (isCreateConfSession()) {
				checkExistSession();
			} else {
				createGroup();
			}
		}
	}

	/**
	 * Collects the positive user ids except the current user and asks IMSDK, on account 0, for
	 * group sessions containing them. A failed request or a null result counts as no sessions.
	 */
	private void checkExistSession() {
		ArrayList<Long> userIds = new ArrayList<>();
		for (UCMContactAccount account : accounts) {
			if (account.getUser_id() > 0 && !ContactHelper.isMe(account)) {
				userIds.add(account.getUser_id());
			}
		}

		new IMRequest.Builder<IMSessionListEntity>().with(mActivity)
				.account(0)
				.action("getUserGroupSessionList")
				.response(IMSessionListEntity.class)
				.onRequestCallback(() -> IMSDK.instance(mActivity).getUserGroupSessionList(0, userIds))
				.onResponseCallback((isSuccess, t) -> {
					L.d(TAG, "checkExistSession response: %b", isSuccess);
					List<IMSession> groups = new ArrayList<>();
					if (isSuccess) {
						IMSessionListEntity result = t.getResult();
						if (result != null) {
							groups.addAll(result.getSessionList());
						}
					}
					L.d(TAG, "checkExistSession groups: %d", groups.size());
					// Any matching session makes the host activity take the group name and switch
					// to its fragment 1 instead of creating anything; this assumes the host is
					// ChatGroupCreateActivity.
					if (groups.size() > 0 && mActivity != null) {
						((ChatGroupCreateActivity) mActivity).updateGroupName(getGroupName());
						((ChatGroupCreateActivity) mActivity).switchFragment(1);
					} else {
						// The mode is checked again because this runs asynchronously, after
						// setupIntent may have re-read the fields.
						if (isCreateConfSession()) {
							relCreateConfSession();
						}
					}
				})
				.build()
				.send();
	}

	/**
	 * Unlike checkExistSession, this list keeps the current user, since only the positive-id
	 * filter applies.
	 */
	private void relCreateConfSession() {
		ArrayList<UCMContactAccount> users = new ArrayList<>();
		for (UCMContactAccount account : accounts) {
			if (account.getUser_id() > 0) {
				users.add(account);
			}
		}

		// A reservation id selects a full conference session carrying the theme and flags; with
		// only a uuid, a history session is created from the users and the name.
		if (!TextUtils.isEmpty(reservationId)) {
			getSendComponent().createConferenceSession(users,
					this.uuid, this.reservationId, confTheme, getGroupName(), hasHistory, enableBindSession);
		} else {
			getSendComponent().createConferenceHistorySession(users,
					this.uuid, getGroupName());
		}
	}

	/**
	 * Created lazily by getSendComponent and released in onDestroy.
	 */
	ChatSendComponentFP11 sendComponent;

	public ChatSendComponentFP11 getSendComponent() {
		if (sendComponent == null) {
			sendComponent = new ChatSendComponentFP11(mActivity);
		}
		return sendComponent;
	}

	/**
	 * Uses the trimmed text, or a freshly generated default name when the field is blank.
	 */
	public String getGroupName() {
		Editable text = edtGroupName.getText();
		return text == null || TextUtils.isEmpty(text.toString().trim()) ? createDefGroupName() : text.toString().trim();
	}

	private void createGroup() {
		// Blocks repeated taps while the conversation is being created.
		mCreateBtn.setClickable(false);
		String groupName;
		if (edtGroupName.getText() != null) {
			groupName = edtGroupName.getText().toString().trim();
		} else {
			groupName = "";
		}

		List<String> userIds = new ArrayList<>();

		for (UCMContactAccount account : accounts) {
			if (account.getUser_id() > 0 && !ContactHelper.isMe(account)) {
				userIds.add(String.valueOf(account.getUser_id()));
			}
		}
		// A blank field falls back to the last default stored by checkIsNeedUpdateEditText, not a
		// newly generated one.
		String defGroupName = TextUtils.isEmpty(groupName) ? mCurrentDefGroupName : groupName;
		long main_user_id = ContactCache.newCache().getMeAccount().getUserId();
		// With no other members, the current user's own id is sent, so the conversation never has
		// an empty id list.
		if (userIds.size() <= 0) {
			userIds.add(String.valueOf(main_user_id));
			L.d(TAG, "createGroup: add me userId");
		}
		L.d(TAG, "userIds size: %d", userIds.size());
		//创建普通聊天会话
		Conversation conversation = new Conversation(mActivity, System.currentTimeMillis(), true, false,
				true, defGroupName, userIds);
		ChatComponent.newInstance().newChat(mActivity, conversation);
	}

	/**
	 * Joins the current user's name with each other member's name, each followed by a comma. A
	 * name falls back from the full name to fullname to the extension.
	 */
	private String createDefGroupName() {
		StringBuilder defGroupName = new StringBuilder();
		UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
		if (meAccount != null) {
			String userName = ContactHelper.fullName(mActivity, meAccount);
			if (TextUtils.isEmpty(userName)) {
				userName = meAccount.getFullname();
			}
			defGroupName.append(TextUtils.isEmpty(userName) ? meAccount.getExtension() : userName).append(",");
		}

		for (UCMContactAccount account : accounts) {
			if (account.getUser_id() > 0
					&& !ChatManager.newInstance().isMe(account.getUser_id())) {
				String userName = ContactHelper.fullName(mActivity, account);
				if (TextUtils.isEmpty(userName)) {
					userName = account.getFullname();
				}
				if (TextUtils.isEmpty(userName)) {
					userName = account.getExtension();
				}
				defGroupName.append(userName).append(",");
			}
		}
		String s = defGroupName.toString();
		// Drops the trailing comma and caps the result at 80 characters: "Ann,Bob," has length 8,
		// so max is 7 and the result is "Ann,Bob".
		int max = Math.min(s.length() - 1, 80);
		return s.trim().substring(0, max);
	}

	/**
	 * After the base class navigates, the invite selection is cleared and the host finishes with
	 * RESULT_OK.
	 */
	@Override
	public void toChatConversation(int account, IMCreateSession sessionData, long sessionId, boolean isAdd, String memberPJsipExtIds, boolean isGroupChat) {
		super.toChatConversation(account, sessionData, sessionId, isAdd, memberPJsipExtIds, isGroupChat);
		InviteCache.newCache().clear();
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
	}

	@Override
	public void onItemClick(View view, int position) {
		// Only the "Add" tile reacts to clicks.
		if ("Add".equals(accounts.get(position).getAccount_type())) { //添加
			ArrayList<UCMContactAccount> data = new ArrayList<>(accounts);
			// The placeholder is removed by index before the current user is removed by object.
			data.remove(position);
			data.remove(ContactCache.newCache().getMeAccount());
			if (isCurrentGroup()) {
				data.removeAll(InviteCache.newCache().getDisAccounts());
			}

			// Caches are reset and seeded with the current selection, so the invite screen starts
			// from what is shown here, with the current user disabled.
			InviteCache.newCache().clear();
			InviteComponent.newInstance().clear();
			InviteCache.newCache().updateAccounts(data);

			ArrayList<UCMContactAccount> disable = new ArrayList<>();
			disable.add(ContactCache.newCache().getMeAccount());
			// Conference mode opens the picker in mode 6 with the bind flag; otherwise mode 1 is
			// used with isFinishSelf.
			if (isCreateConfSession()) {
				InviteContactActivity.start(mActivity, new InviteData.Builder()
						.mode(6)
						.notBeginMeeting(this.enableBindSession)
						.disAccounts(disable)
						.build());
			} else {
				InviteContactActivity.start(mActivity, new InviteData.Builder()
						.mode(1)
						.isFinishSelf(true)
						.disAccounts(disable)
						.build());
			}
		}
	}

	/**
	 * True when SessionCache holds a group session with a positive id for the current
	 * conversation.
	 */
	private boolean isCurrentGroup() {
		IMSession session = SessionCache.newCache().getGroupSession(ChatManager.newInstance().getsCurrentConversation());
		return session != null && session.getSessionId() > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is rebuilt only for an OK result on request code 555.
		if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
			updateData();
		}
	}

	private void updateData() {
		L.d(TAG, "updateData ");
		L.d(TAG, "data size: %d", InviteCache.newCache().getAccounts().size());
		ArrayList<UCMContactAccount> syncContactsEntities = new ArrayList<>(InviteCache.newCache().getAccounts());
		// Only the invited accounts are sorted; disabled accounts are appended afterwards in cache
		// order.
		syncContactsEntities.sort(new ContactComparator<>());
		accounts.clear();
		accounts.addAll(syncContactsEntities);
		accounts.addAll(InviteCache.newCache().getDisAccounts());
		// The current user is placed first, then the placeholder ahead of it, giving the layout
		// described at the accounts field.
		addMeAccount();
		addEditAccount();
		// The owner id comes from IMSDK account 0.
		memberAdapter.setOwnerId(IMSDK.instance(mActivity).getUserId(0));
		memberAdapter.notifyDataSetChanged();
		tvNumbers.setText(String.format(mActivity.getString(R.string.chat_group_members), accounts.size() - 1));
		checkIsNeedUpdateEditText();
	}

	/**
	 * Replaces the hint only while the field is empty or still holds the previous default, so a
	 * typed name is never overwritten by a new hint. The stored default is always updated.
	 */
	private void checkIsNeedUpdateEditText() {
		Editable text = edtGroupName.getText();
		String defGroupName = createDefGroupName();
		if (text == null || TextUtils.isEmpty(text.toString()) || text.toString().equals(mCurrentDefGroupName)) {
			edtGroupName.setHint(defGroupName);
		}
		mCurrentDefGroupName = defGroupName;
	}

	private void addMeAccount() {
		// Removing before inserting keeps a single existing copy of the current user from
		// appearing twice.
		accounts.remove(ContactCache.newCache().getMeAccount());
		accounts.add(0, ContactCache.newCache().getMeAccount());
	}

	@Override
	public void onInterceptTouchEvent(MotionEvent ev) {
		// Any touch-down inside the root closes the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Common.hiddenInputSoft(mActivity, edtGroupName);
		}
	}

	@Override
	public void onCreateConfSession(int account, CreateConfSessionEntity entity) {
		super.onCreateConfSession(account, entity);
		// Closes the host activity once the conference session has been created.
		getActivity().finish();
	}

	private boolean isCreateConfSession() {
		// A non-empty uuid or reservationId puts the fragment in conference mode.
		return !TextUtils.isEmpty(this.uuid) || !TextUtils.isEmpty(this.reservationId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the lazily created send component.
		if (sendComponent != null) {
			sendComponent.onDestroy();
			sendComponent = null;
		}
	}
}

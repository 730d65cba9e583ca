/*
 * Bottom dialog fragment that reads a public URL and a live-chat record from its arguments and
 * wires a background tap plus five buttons to temporary chat link actions. The random and custom
 * choices dismiss the dialog and hand off to the host, but only when the host is a
 * TempChatLinkActivity; the custom fragment receives the same URL and record. The name and avatar
 * choices dismiss this dialog, then open InputEditDialog or AvatarDialog. Their callbacks send
 * updateUserLiveChat requests for account 0, keyed by the record's uuid. Arguments are parsed in
 * onViewCreated, so mPublicUrl and mLiveChats stay null until then, and also when the arguments
 * lack them. onResume stretches the window to the full display with a transparent background.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.setting.AvatarDialog;
import com.cynonex.wave.ucm.view.dialog.InputEditDialog;
import com.cynonex.wavesdk.R;

/**
 * Bottom dialog offering the temporary chat link operations:
 * random link, custom link, or editing the customer service name and avatar
 */
public class TempChatLinkEditOperationFragment extends BaseBottomDialogFragment {

	/**
	 * Also used as the fragment manager tag for both follow-up dialogs, InputEditDialog and
	 * AvatarDialog.
	 */
	public static final String TAG = TempChatLinkEditOperationFragment.class.getSimpleName();

	/**
	 * Keys shared by newInstance when writing the arguments and by parseArgs when reading them
	 * back.
	 */
	public static final String BUNDLE_PUBLIC_URL = "public_url";
	public static final String BUNDLE_LIVE_CHATS = "live_chats";

	/**
	 * Captured in onAttach; it supplies strings and the request context, and it is type-checked
	 * before each hand-off to the host.
	 */
	private Activity mActivity;

	private String mPublicUrl;
	private GetUserLiveChatEntity.LiveChats mLiveChats;

	/**
	 * Packs both values into the arguments Bundle rather than into fields, so parseArgs can read
	 * them again after the fragment is recreated.
	 */
	public static TempChatLinkEditOperationFragment newInstance(String publicUrl,
																GetUserLiveChatEntity.LiveChats liveChats) {
		TempChatLinkEditOperationFragment fragment = new TempChatLinkEditOperationFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_PUBLIC_URL, publicUrl);
		args.putParcelable(BUNDLE_LIVE_CHATS, liveChats);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is not shown as a dialog, so the title is only
		// removed when a dialog exists.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View root = inflater.inflate(R.layout.temp_chat_link_edit_operation_fragment, container, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run before any click can fire, because every handler reads mPublicUrl or mLiveChats
		// at click time.
		parseArgs();
		initView(view);
	}

	private void initView(View view) {

		View randomButton = view.findViewById(R.id.random_button);
		View customButton = view.findViewById(R.id.custom_button);
		View cancelButton = view.findViewById(R.id.cancel_button);

		View editNameButton = view.findViewById(R.id.edit_name_button);
		View editAvatarButton = view.findViewById(R.id.edit_avatar_button);

		View emptyView = view.findViewById(R.id.empty);
		// Tapping the empty area outside the sheet closes it.
		emptyView.setOnClickListener(v -> safeDismiss());
		randomButton.setOnClickListener(v -> {
			safeDismiss();

			// With any other host, the click only dismisses the dialog.
			if (mActivity instanceof TempChatLinkActivity) {
				((TempChatLinkActivity) mActivity).confirmRandomLink();
			}
		});
		customButton.setOnClickListener(v -> {
			safeDismiss();

			// Forwards the same URL and record this dialog was built with.
			TempChatLinkCustomFragment tempChatLinkCustomFragment = TempChatLinkCustomFragment.newInstance(mPublicUrl,
					mLiveChats);
			if (mActivity instanceof TempChatLinkActivity) {
				((TempChatLinkActivity) mActivity).startFragment(tempChatLinkCustomFragment);
			}
		});

		cancelButton.setOnClickListener(v -> {
			safeDismiss();
		});

		editNameButton.setOnClickListener(v -> {
			showEditCustomServiceNameDialog();
		});
		editAvatarButton.setOnClickListener(v -> {
			showEditCustomServiceAvatarDialog();
		});
	}

	/**
	 * Show edit custom service name dialog
	 */
	private void showEditCustomServiceNameDialog() {
		// Closes this sheet first, so only the name editor stays visible.
		safeDismiss();

		// The editor is prefilled with getDisplayName(), so it shows the current or fallback name.
		InputEditDialog inputEditDialog = InputEditDialog.newInstance(mActivity.getString(R.string.edit_display_name),
				"",
				getDisplayName(), 64, true);
		inputEditDialog.setOnInputEditListener(
				text -> updateCustomServiceName(text.toString()));
		inputEditDialog.show(getFragmentManager(), TAG);
	}

	/**
	 * Get the default name of the customer service
	 */
	private String getDisplayName() {
		// Requires mLiveChats to have been set by parseArgs. An empty or null service name falls
		// back to the full name of the user's own contact account; a set name such as "Support" is
		// returned unchanged.
		String customerServiceName = mLiveChats.getCustomerServiceName();
		if (TextUtils.isEmpty(customerServiceName)) {
			UCMContactAccount me = ContactCache.newCache().getMeAccount();
			customerServiceName = ContactHelper.fullName(mActivity, me);
		}
		return customerServiceName;
	}

	/**
	 * Update customer service name
	 * @param newName new name
	 */
	private void updateCustomServiceName(String newName) {
		// Sends the new name with the record's uuid for account 0, with error and failure toasts
		// on. The reply goes to handleUpdateUserLiveChatResponse.
		new IMRequest.Builder<UpdateUserLiveChat>()
				.with(mActivity)
				.account(0)
				.action("updateUserLiveChat")
				.showErrorToast(true)
				.showFailedToast(true)
				.handleSocketDisconnected(true)
				.response(UpdateUserLiveChat.class)
				.onRequestCallback(() -> {
					return IMSDK.instance(mActivity).updateUserLiveChat(0,
							mLiveChats.getLiveChatUuid(), newName);
				})
				.onResponseCallback(this::handleUpdateUserLiveChatResponse)
				.build()
				.send();
	}

	/**
	 * Show edit custom service avatar dialog
	 */
	private void showEditCustomServiceAvatarDialog() {
		safeDismiss();

		AvatarDialog avatarDialog = AvatarDialog.newInstance();
		// An icon timestamp of 0 is treated as having no custom avatar.
		avatarDialog.setHasAvatar(mLiveChats.getIconTimestamp() != 0);
		avatarDialog.setLiveChat(mLiveChats);
		avatarDialog.setOnRestoreDefaultImageListener(this::resetCustomServiceAvatar);
		avatarDialog.setOnViewOriginalImageListener(this::viewOriginalAvatar);
		avatarDialog.show(getFragmentManager(), TAG);
	}

	/**
	 *  Show the original avatar of the customer service
	 */
	private void viewOriginalAvatar() {
		// Builds the icon URL from the record and shows it in the image viewer.
		String userLivechatussUrl = ChatHelper.userLivechatIconUrl(mActivity, mLiveChats, false);
		ChatImageViewerActivity.showGroupAvatar(mActivity, userLivechatussUrl);
	}

	/**
	 *  Restore the default customer service avatar
	 */
	private void resetCustomServiceAvatar() {
		// Same request as the name update, but uses the overload that takes a boolean; true asks
		// for the default avatar back.
		new IMRequest.Builder<UpdateUserLiveChat>()
				.with(mActivity)
				.account(0)
				.action("updateUserLiveChat")
				.showErrorToast(true)
				.showFailedToast(true)
				.handleSocketDisconnected(true)
				.response(UpdateUserLiveChat.class)
				.onRequestCallback(() -> {
					return IMSDK.instance(mActivity).updateUserLiveChat(0,
							mLiveChats.getLiveChatUuid(), true);
				})
				.onResponseCallback(this::handleResetAvatarResponse)
				.build()
				.send();
	}

	private void handleResetAvatarResponse(boolean success, IMRequest.Response<UpdateUserLiveChat> response) {

	}

	private void handleUpdateUserLiveChatResponse(boolean success, IMRequest.Response<UpdateUserLiveChat> response) {

	}

	/**
	 * Closes the dialog only if one exists, so it is safe to call from every button handler.
	 */
	private void safeDismiss() {
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

	private void parseArgs() {
		// Without arguments both fields stay null.
		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		this.mPublicUrl = arguments.getString(BUNDLE_PUBLIC_URL);
		Parcelable livechats = arguments.getParcelable(BUNDLE_LIVE_CHATS);
		// A parcelable of any other type is ignored, and mLiveChats stays null.
		if (livechats instanceof GetUserLiveChatEntity.LiveChats) {
			mLiveChats = (GetUserLiveChatEntity.LiveChats) livechats;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		if (dialog != null) {
			immersionMode();
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// Sizes the window to the whole display, and the transparent background lets the
				// empty area show through.
				lp.width = getResources().getDisplayMetrics().widthPixels;
				lp.height = getResources().getDisplayMetrics().heightPixels;
				dialogWindow.setAttributes(lp);
				dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}

}

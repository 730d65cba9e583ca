/*
 * Coordinates turning the temporary chat link feature on or off and making sure a link exists once
 * it is on. The context, listener, list manager and prefix manager come through setters and must
 * be set before startEnabled or startDisabled, which dereference the managers directly. Enabling
 * starts the URL prefix request and then either switches the feature on, creates a link, or marks
 * success at once. Results of the switch and create requests, and the later onUrlPrefixLoaded
 * call, all meet in checkUrlCreated. It reports onLinkCreated only when both the link outcome and
 * the prefix load are known, and it reports the AND of their success flags.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.CreateUserLiveChat;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;

/**
 * Enable or disable the temporary link helper class
 */
public class TempLinkEnableHelper {

	public static final String TAG = TempLinkEnableHelper.class.getSimpleName();

	private Context mContext;

	private InnerListener mListener;
	private TempLinkListManager mTempLinkListManager;
	private TempLinkUrlPrefixManager mUrlPrefixManager;

	/**
	 * True while a link outcome has been recorded but not yet reported, because the prefix is
	 * still loading.
	 */
	private boolean mUrlCreated;
	/**
	 * Outcome of the latest switch or create step; it is combined with the prefix result when
	 * reporting.
	 */
	private boolean mUrlCreateSuccess;

	public TempLinkEnableHelper() {
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setListener(InnerListener listener) {
		this.mListener = listener;
	}

	public void setTempLinkListManager(TempLinkListManager tempLinkListManager) {
		this.mTempLinkListManager = tempLinkListManager;
	}

	public void setUrlPrefixManager(TempLinkUrlPrefixManager tempLinkUrlPrefixManager) {
		this.mUrlPrefixManager = tempLinkUrlPrefixManager;
	}

	/**
	 * Start enabled request
	 */
	public void startEnabled() {
		// Clears any outcome left over from a previous run before a new one starts.
		mUrlCreated = false;

		mUrlPrefixManager.startRequest(TempLinkRequestScenes.CREATE_IN_THE_DEVICE);

		boolean enabled = mTempLinkListManager.isEnabled();
		boolean urlEmpty = mTempLinkListManager.isDataListEmpty();
		UCMLog.i(TAG, "startEnabled: enabled: " + enabled + "urlEmpty: " + urlEmpty);

		// There are three cases: feature off means switch it on, on with no links means create
		// one, and on with links needs no request.
		if (!enabled) {
			requestSwitchLiveChat(true);
		} else if (urlEmpty) {
			requestCreateLiveChat();
		} else {
			// Sets the flags but does not report here. The report comes when onUrlPrefixLoaded
			// passes its guard and calls checkUrlCreated, giving prefix success AND true.
			mUrlCreated = true;
			mUrlCreateSuccess = true;
		}
	}

	/**
	 * Start disabled the temp link request.
	 */
	public void startDisabled() {
		mUrlCreated = false;
		// The prefix request is not started here, so checkUrlCreated reports at once only if the
		// prefix manager already counts as loaded. Otherwise it waits for onUrlPrefixLoaded.
		requestSwitchLiveChat(false);
	}

	/**
	 * Open / close the link request
	 * @param enabled 是否打开
	 */
	private void requestSwitchLiveChat(boolean enabled) {
		UCMLog.i(TAG, "requestSwitchLiveChat: enabled: " + enabled);

		new IMRequest.Builder<GetUserLiveChatEntity>()
				.with(mContext)
				.action("setUserLiveChatEnable")
				.account(0)
				.response(GetUserLiveChatEntity.class)
				.showErrorToast(true)
				.showFailedToast(true)
				.showLoading(false)
				.excepted(1)
				.onRequestCallback(() -> {
					IMRequestEntity imRequestEntity = IMSDK.instance(
							UCMConfig.instance().getAppContext()).setUserLiveChatEnable(
							0, enabled);
					// Passes the request's tid to the listener before the request object is
					// returned for sending.
					if (mListener != null) {
						mListener.onCreateSwitchTid(imRequestEntity.tid);
					}
					return imRequestEntity;
				})
				.onResponseCallback((success, response) -> {
					if (!success) {
						UCMLog.i(TAG, "requestSwitchLiveChat: not success");
						mUrlCreateSuccess = false;
						checkUrlCreated();
						return;
					}
					GetUserLiveChatEntity entity = response.getResult();
					if (entity == null) {
						UCMLog.i(TAG, "requestSwitchLiveChat: entity null");
						mUrlCreateSuccess = false;
						checkUrlCreated();
						return;
					}
					// The list manager is updated from the reply before deciding whether a link
					// still has to be created.
					mTempLinkListManager.setEnabled(entity.isEnable());
					mTempLinkListManager.setData(entity.getLiveChats());
					//Enabled but no link exists yet: create one
					boolean urlIsEmpty = entity.getLiveChats() == null ||
							entity.getLiveChats().size() <= 0;
					// Enabled with an empty or null link list chains into link creation. A
					// disabled state, or one that already has links, counts as success.
					if (entity.isEnable() && urlIsEmpty) {
						UCMLog.i(TAG, "requestSwitchLiveChat: request Create");
						requestCreateLiveChat();
					} else {
						UCMLog.i(TAG, "requestSwitchLiveChat: check");
						//Set successful flag bit
						mTempLinkListManager.setSuccess(true);
						mUrlCreateSuccess = true;
						checkUrlCreated();
					}

				})
				.build()
				.send();
	}

	/**
	 * Create temporary chat link
	 */
	private void requestCreateLiveChat() {
		UCMLog.i(TAG, "requestCreateLiveChat: start");
		new IMRequest.Builder<CreateUserLiveChat>()
				.with(mContext)
				.action("createUserLiveChat")
				.account(0)
				.response(CreateUserLiveChat.class)
				.showErrorToast(true)
				.showFailedToast(true)
				.showLoading(false)
				.onRequestCallback(() -> {
					IMRequestEntity imRequestEntity = IMSDK.instance(UCMConfig.instance().getAppContext())
							.createUserLiveChat(0, true,
									false, false);
					if (mListener != null) {
						mListener.onCreateCreateUrlTid(imRequestEntity.tid);
					}
					return imRequestEntity;
				})
				.onResponseCallback((success, response) -> {
					if (!success) {
						UCMLog.i(TAG, "requestCreateLiveChat: not success");
						mUrlCreateSuccess = false;
						checkUrlCreated();
						return;
					}
					CreateUserLiveChat entity = response.getResult();
					if (entity == null) {
						UCMLog.i(TAG, "requestCreateLiveChat: entity null");
						mUrlCreateSuccess = false;
						checkUrlCreated();
						return;
					}
					UCMLog.i(TAG, "requestCreateLiveChat: success");
					// The new record carries only the uuid and access token from the reply, and it
					// is appended to the list manager.
					GetUserLiveChatEntity.LiveChats liveChats =
							new GetUserLiveChatEntity.LiveChats();
					liveChats.setLiveChatUuid(entity.getLiveChatUuid());
					liveChats.setAccessToken(entity.getAccessToken());
					mTempLinkListManager.addData(liveChats);
					mTempLinkListManager.setSuccess(true);
					mUrlCreateSuccess = true;
					checkUrlCreated();
				})

				.build()
				.send();
	}

	/**
	 * temp link address prefix request finish
	 * @param loadSuccess success or not
	 */
	public void onUrlPrefixLoaded(boolean loadSuccess) {
		UCMLog.i(TAG, "onUrlPrefixLoaded: " + loadSuccess);
		// Before any link outcome is recorded there is nothing to report; checkUrlCreated will run
		// later from the request callbacks.
		if (!mUrlCreated) {
			// Link creation not finished yet, do not deal with it
			return;
		}
		checkUrlCreated();
	}

	/**
	 * verify the create status of chat links
	 */
	private void checkUrlCreated() {
		// Set first, so that if the prefix is still loading, a later onUrlPrefixLoaded gets past
		// its guard and completes the report.
		mUrlCreated = true;
		if (!mUrlPrefixManager.isLoaded()) {
			UCMLog.i(TAG, "checkUrlCreated: url not loaded");
			return;
		}
		boolean prefixUrlSuccess = mUrlPrefixManager.isSuccess();
		UCMLog.i(TAG, "checkUrlCreated: prefixUrlSuccess: " + prefixUrlSuccess + ", mUrlCreateSuccess: " +
				"" + mUrlCreateSuccess);
		if (mListener != null) {
			boolean linkCreated = prefixUrlSuccess && mUrlCreateSuccess;
			mListener.onLinkCreated(linkCreated);
		}
		// Cleared after reporting, so a later onUrlPrefixLoaded does not report the same outcome
		// twice.
		mUrlCreated = false;
	}

	/**
	 * inner listener
	 */
	public interface InnerListener {

		/**
		 * Receives the tid of the enable or disable request.
		 */
		void onCreateSwitchTid(long tid);

		/**
		 * Receives the tid of the link creation request.
		 */
		void onCreateCreateUrlTid(long tid);

		/**
		 * Called once per completed run with true only when both the link step and the prefix load
		 * succeeded.
		 */
		void onLinkCreated(boolean success);
	}
}

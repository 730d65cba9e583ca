/*
 * Process-wide cache of the latest GetUserLiveChatEntity. The constructor registers a
 * ChatMessageListener with ChatManager. Each non-null getUserLiveChat result, and each
 * setUserLiveChatEnable entity whose type is not "resp", replaces the cache and posts
 * "temp_chat_link_enabled_changed" on MessageBus. getUserLiveChat() only sends the request; its
 * result comes back through that listener, and isSuccess and isEnabled read it from there. Until
 * an entity arrives, both return false.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import com.cynonex.bus.MessageBus;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

/**
 * The holder of temporary chat link entity
 */
public class TempChatLinkEntityHolder {

	public static final String TAG = TempChatLinkEntityHolder.class.getSimpleName();

	private GetUserLiveChatEntity mEntity;

	public static TempChatLinkEntityHolder getInstance() {
		// Initialization-on-demand holder: INSTANCE is built on the first call, and JVM class
		// initialization makes that thread-safe.
		return TempChatLinkEntityHolder.InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		public static final TempChatLinkEntityHolder INSTANCE = new TempChatLinkEntityHolder();
	}

	public TempChatLinkEntityHolder() {
		// Every construction registers one more listener with ChatManager.
		ChatManager.newInstance()
				.registerChatMessageListener(new ChatMessageListener() {
					@Override
					public void getUserLiveChat(int account, GetUserLiveChatEntity entity) {
						ChatMessageListener.super.getUserLiveChat(account, entity);
						// A null entity keeps the previously cached one.
						if (entity == null) {
							return;
						}
						mEntity = entity;
						MessageBus.getDefault().post("temp_chat_link_enabled_changed");
					}

					@Override
					public void setUserLiveChatEnable(int account, GetUserLiveChatEntity entity) {
						ChatMessageListener.super.setUserLiveChatEnable(account, entity);
						if (entity == null) {
							return;
						}
						// Entities typed "resp" are skipped, so they neither replace the cache nor
						// post the event.
						if ("resp".equals(entity.getType())) {
							return;
						}
						mEntity = entity;
						MessageBus.getDefault().post("temp_chat_link_enabled_changed");
					}
				});
	}

	public void getUserLiveChat() {
		// A silent request with no toasts or loading and no response callback; the cache is
		// updated only by the listener registered in the constructor.
		new IMRequest.Builder<GetUserLiveChatEntity>()
				.with(UCMConfig.instance().getLanguageContext())
				.action("getUserLiveChat")
				.account(0)
				.response(GetUserLiveChatEntity.class)
				.showErrorToast(false)
				.showFailedToast(false)
				.showLoading(false)
				.onRequestCallback(() -> {
					return IMSDK.instance(UCMConfig.instance().getLanguageContext())
							.getUserLiveChat(0);
				}).build()
				.send();
	}

	/**
	 * True once any entity is cached, even one with the feature disabled.
	 */
	public boolean isSuccess() {
		return this.mEntity != null;
	}

	public boolean isEnabled() {
		if (this.mEntity != null) {
			return this.mEntity.isEnable();
		}
		return false;
	}

}

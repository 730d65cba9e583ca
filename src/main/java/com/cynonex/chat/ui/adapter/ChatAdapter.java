/*
 * Binds chat messages to RecyclerView rows, picking a spacer, history divider, image,
 * meeting-assistant, voice or general text/file/merge/notification layout by view type and filling
 * each row's left ("from") or right ("to") half. A full bind computes shared flags (side, reply,
 * date header, highlight) once and passes them to per-type helpers; a payload bind only refreshes
 * transfer progress or voice playback. loadImage derives a display box from the message's size
 * strings or the local file and hands it to Glide. Text selection runs through a
 * SelectableTextHelper whose callbacks return here, sharing mInSelectingPos and the attached
 * RecyclerView.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.manager.LinkMovementClickMethod;
import com.cynonex.chat.span.BoldStyleSpan;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.holder.ChatVoiceHolder;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.ui.widget.CircleProgressView;
import com.cynonex.chat.ui.widget.HorizontalProgressView;
import com.cynonex.chat.ui.widget.selectabletextview.OnSelectableTextListener;
import com.cynonex.chat.ui.widget.selectabletextview.SelectableTextHelper;
import com.cynonex.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.chat.util.CacheUrlUtils;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.GsonUtil;
import com.cynonex.chat.util.L;
import com.cynonex.chat.util.MessageHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.MeetingHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the chat message list.
 **/
public class ChatAdapter extends ChatBaseAdapter<MessageItem>
		implements OnSelectableTextListener {

	public static final int NOTIFY_PROGRESS = 1;
	private static final String TAG = "ChatAdapter";

	/**
	 * Accepts only "digits x digits" with a lowercase x and no spaces or signs: "1024x768"
	 * matches, but "1024 x 768" and "-5x10" do not. Both getImageSize and isLongImage require a
	 * full match before splitting on "x".
	 */
	Pattern pattern = Pattern.compile("^[0-9]+x[0-9]+$");
	/**
	 * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; onShowOptionMenu
	 * and the selection long-click read it, and onShowOptionMenu returns early while it is null.
	 */
	private RecyclerView mRecyclerView;
	private final SelectableTextHelper mHelper;
	/**
	 * Adapter position whose text is being selected, or -1 when none.
	 * OnSelectableTextViewLongClickImpl sets it and onOptionMenuDismiss resets it; a full bind at
	 * this position re-points the helper at the freshly bound text view.
	 */
	private int mInSelectingPos = -1;
	/**
	 * Label of the reply button, read in the constructor as element 2 of the chat_popup_menu
	 * string array; an array with fewer than three entries throws during construction.
	 */
	private final String replyBtnText;
	/**
	 * Avatar configuration for the other party; setChatUser seeds it, but each left-side bind
	 * overwrites it with the result for the message being bound.
	 */
	private Object[] chatUserConfig;
	/**
	 * Field initializers run after the ChatBaseAdapter constructor returns, so this reads mContext
	 * as that constructor left it. It starts as the current user's avatar configuration and is
	 * replaced per message on right-side binds when sCurrentAccount is 1.
	 */
	private Object[] meConfig = ContactHelper.avatarImageRes(mContext,
			ChatManager.newInstance().getUserId());
	/**
	 * Largest box for an image that is not long, in pixels from dimension resources; dealImgView
	 * reloads both maxima right before each loadImage call.
	 */
	private int mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);
	private int mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);
	/**
	 * Floor for the displayed image box; loadImage raises its final width and height to at least
	 * these values.
	 */
	int mMinHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_height);
	int mMinWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_width);
	/**
	 * Height used for images classed as long, paired with mMinWidth as the width.
	 */
	int mMaxLongImgHeight = (int) mContext.getResources().getDimension(R.dimen.margin_100);
	/**
	 * Height of the blank spacer row: 16dp converted to pixels in the constructor, for example 48
	 * px at a display density of 3.0.
	 */
	int mViewHeight;

	/**
	 * Loads the reply label and spacer height, then creates the selection helper and registers
	 * this adapter as its listener, so helper events arrive in onShowOptionMenu, onSelectChanged
	 * and the other OnSelectableTextListener methods below.
	 */
	public ChatAdapter(Context context,
			List<MessageItem> data) {
		super(context, data);
		replyBtnText = context.getResources().getStringArray(R.array.chat_popup_menu)[2];
		mViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				mContext.getResources().getDisplayMetrics());
		mHelper = new SelectableTextHelper(context);
		mHelper.setListener(this);
	}

	/**
	 * Records the peer in the superclass and precomputes its avatar configuration; later left-side
	 * binds still replace chatUserConfig per message.
	 */
	@Override
	public void setChatUser(long userId) {
		super.setChatUser(userId);

		chatUserConfig = ContactHelper.avatarImageRes(mContext,
				userId);
	}

	/**
	 * One more than the message count, because the last position is the spacer row: 10 messages
	 * give 11 items and position 10 is the spacer.
	 */
	@Override
	public int getItemCount() {
		return mData.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// the extra last position is a blank bottom spacer
		if (position == mData.size()) {
			// Position == size is reachable only because getItemCount adds one; every other
			// position asks itemViewType for the message's own type.
			return 21;
		}

		return itemViewType(mData.get(position));
	}

	/**
	 * Maps view types to holders: 21 gets a plain View of mViewHeight, 22 the history divider, 3
	 * images, 7 meeting-assistant cards, 801 and 802 voice rows (the type is passed into
	 * ChatVoiceHolder), and any other type the shared item_chat layout used for text, file, merge,
	 * notification and unknown messages.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 21) {
			View view = new View(mContext);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight));
			return new ChatLastHolder(view);
		} else if (viewType == 22) {
			View view = mInflater.inflate(R.layout.item_chat_history_divider, parent, false);
			return new ChatDividerHolder(view);
		} else if (viewType == 3) {
			View view = mInflater.inflate(R.layout.item_chat_image, parent, false);
			return new ChatImageHolder(view);
		} else if (viewType == 7) {
			View view = mInflater.inflate(R.layout.item_chat_meeting_assistant, parent, false);
			return new ChatAssistantHolder(view);
		} else if (viewType == 801 || viewType == 802) {
			return new ChatVoiceHolder(mInflater, R.layout.item_chat_msg_voice, parent, viewType);
		} else {
			View view = mInflater.inflate(R.layout.item_chat, parent, false);
			return new ChatHolder(view);
		}
	}

	/**
	 * With no payloads the call goes to the superclass for a full bind; with payloads only
	 * transfer progress or voice state is touched and everything else keeps what the last full
	 * bind set. The message is read from mData at this position, so payload notifications are
	 * meant for message positions, not the trailing spacer.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
			return;
		}

		MessageItem item = mData.get(position);
		if (holder instanceof ChatImageHolder) {
			ChatImageHolder imgHolder = (ChatImageHolder) holder;
			// Chooses the progress ring with the same side rule as the full bind: other senders,
			// merged history and search results use the left ring.
			CircleProgressView imgProgressView = !ChatManager.newInstance().isMe(item.getFromToLong())
					|| isMergeMessageHistory || isSearchMessageDetail
					? imgHolder.progressViewFrom : imgHolder.progressViewTo;
			imgProgressView.setVisibility(View.VISIBLE);
			imgProgressView.setProgress(item.getFileProgress());

			// Hiding the failure icon here stops a row that is transferring again from still
			// showing the earlier failure mark.
			imgHolder.ivFail.setVisibility(View.GONE);
		} else if (holder instanceof ChatVoiceHolder) {
			ChatVoiceHolder voiceHolder = (ChatVoiceHolder) holder;
			VoiceMsgState voiceMsgState = item.getVoiceMsgState();
			// partial refresh of the voice playback state
			if (payloads.contains(8) && voiceMsgState != null) {
				// Runs only when payload 8 is present and a state exists; while downloading, the
				// play button turns INVISIBLE (keeping its space) and the loading spinner shows in
				// its place.
				boolean isLoading = voiceMsgState.isDownloading;
				boolean isPlaying = voiceMsgState.isPlaying;

				voiceHolder.mVoicePlayBtn.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);

				voiceHolder.mLoadProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

				voiceHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);

				voiceHolder.mSeekBar.setEnabled(!ChatHelper.isMediaDisable());

				// Skipping the update while the thumb is pressed stops playback ticks from moving
				// the thumb under the user's finger.
				if (!voiceHolder.mSeekBar.isPressed()) {
					voiceHolder.mSeekBar.setProgress(currentProgress(item));
				}

				voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
			}
		} else if (holder instanceof ChatHolder) {
			// In the shared layout, message type 1 updates the circular progress rings on both
			// halves; any other type is handled as a file transfer in progress.
			ChatHolder textHolder = (ChatHolder) holder;
			int msgType = item.getMsgType();
			textHolder.ivFail.setVisibility(View.GONE);
			if (msgType == 1) {
				textHolder.progressViewTo.setVisibility(View.VISIBLE);
				textHolder.progressViewTo.setProgress(item.getFileProgress());

				textHolder.progressViewFrom.setVisibility(View.VISIBLE);
				textHolder.progressViewFrom.setProgress(item.getFileProgress());
			} else {
				// Mirrors the taskState 1 branch of dealFileView: cancel label on both buttons,
				// visible progress bars, operation 3 on the buttons and no click handler on the
				// file rows, so during a transfer only the button reacts.
				textHolder.btnOpenFileTo.setText(com.cynonex.ucm.R.string.message_file_cancel);
				textHolder.btnOpenFileFrom.setText(com.cynonex.ucm.R.string.message_file_cancel);
				textHolder.fileProgressBarTo.setVisibility(View.VISIBLE);
				textHolder.fileProgressBarFrom.setVisibility(View.VISIBLE);

				textHolder.fileProgressBarTo.setProgress(item.getFileProgress());
				textHolder.fileProgressBarFrom.setProgress(item.getFileProgress());

				OnFileOperateImpl listener = new OnFileOperateImpl(3, position, item);
				textHolder.btnOpenFileTo.setOnClickListener(listener);
				textHolder.btnOpenFileFrom.setOnClickListener(listener);

				textHolder.rowFileTo.setOnClickListener(null);
				textHolder.rowFileFrom.setOnClickListener(null);
			}
		}
	}

	/**
	 * Full bind. Spacer rows return at once and divider rows are filled on their own; every other
	 * row first computes shared flags, then branches to the voice, image, assistant or
	 * shared-layout path. The shared-layout path hides the views it owns before showing some
	 * again, because one holder is recycled across message kinds.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		int itemViewType = getItemViewType(position);
		if (itemViewType == 21) {
			L.w(TAG, "");
			return;
		} else if (itemViewType == 22) {
			// Divider text names the group whose history begins here; a session absent from the
			// group conversation map yields an empty name.
			ChatDividerHolder dividerHolder = (ChatDividerHolder) holder;
			IMSession session = ChatManager.newInstance().getGroupConversations().get(mData.get(position).getSessionId());
			String groupName = session == null ? "" : session.getGroupName();
			String message = String.format(mContext.getString(R.string.chat_message_notify_type_conf_history), groupName);
			SpannableString spannableString = new SpannableString(message);
			// Bolds the first occurrence of the group name in the formatted message. With an empty
			// name indexOf returns 0 and the span has zero length, so nothing is bolded; if the
			// formatted text did not contain the name, start would be -1 and setSpan would throw.
			int start = message.indexOf(groupName);
			spannableString.setSpan(new BoldStyleSpan(0), start, start + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dividerHolder.tvMessage.setText(spannableString);
			return;
		}

		MessageItem item = mData.get(position);

		// Despite the variable name, true here means the status badge is hidden: every use below
		// sets the badge GONE when it is true.
		boolean showAvatarStatus = hideAccountStatus();
		/*
		Messages from others, merged history and search results are shown on the left side.
		 */
		boolean displayLeft =
				!ChatManager.newInstance().isMe(item.getFromToLong())
						|| isMergeMessageHistory || isSearchMessageDetail;
		// In search results a deleted message suppresses its reply block, so hasReply is false for
		// it even when reply info exists.
		boolean deletedSearchMsg = isSearchMessageDetail && item.isDeleted();
		boolean hasReply = !TextUtils.isEmpty(item.getRelMsgInfo()) && !deletedSearchMsg;
		boolean changeMessageBackground = isChangeMessageBackground(item);
		boolean edited = 1 == item.getEdit();
		boolean mergeMsg = item.getMsgType() == 5;
		// Each highlight source counts only when it is positive, so sequence 0 and position 0 are
		// never highlighted. Example: newMsgIndex 7 highlights only the row at position 7.
		boolean changedLastRead = lastReadMsgSeq > 0L &&
				lastReadMsgSeq == item.getMsgSeq();
		boolean changedReplyBody = replyMsgIndex > 0L &&
				replyMsgIndex == position;
		boolean atMsg = newAtMeMsgIndex > 0L &&
				newAtMeMsgIndex == position;
		boolean changedNewMsg = newMsgIndex > 0L &&
				newMsgIndex == position;
		boolean changedEditMsg = editMsgIndex > 0L &&
				editMsgIndex == position;

		// A match from any one of the five sources tints the whole row with the highlight color
		// instead of the normal grey.
		boolean changedState = changedLastRead || changedReplyBody || atMsg || changedNewMsg || changedEditMsg;
		// Bubble drawable: left rows use the received bubble; on the right, message type 5 uses
		// the file bubble and every other type the sent text bubble.
		int rowMessageFromBgResId;
		if (displayLeft) {
			rowMessageFromBgResId = R.drawable.chat_from_text_message_background;
		} else if (mergeMsg) {
			rowMessageFromBgResId = R.drawable.chat_to_file_message_background;
		} else {
			rowMessageFromBgResId = R.drawable.chat_to_text_message_background;
		}
		// && binds tighter than ||, so the date header shows on position 0 of a non-empty list, or
		// when a row's day differs from the previous row's. Example: rows at 23:50 and at 00:10
		// the next day put a header on the second row.
		boolean showDate = position > 0 && !ChatTimeUtils.isSameDay(item.getTime(), mData.get(position - 1).getTime())
				|| mData.size() > 0 && position == 0;
		// Applied as the whole row's background on the voice, image and shared-layout paths; the
		// assistant path does not receive it.
		int noticeBgColor = ActivityCompat.getColor(mContext, changedState ? R.color.color_1A4795ED : R.color.color_F2F4F5);

		// resetLayout is called before any field is set, so its defaults cannot overwrite the
		// bubble, row background and content applied next.
		if (itemViewType == 801 || itemViewType == 802) {
			ChatVoiceHolder voiceHolder = (ChatVoiceHolder) holder;
			voiceHolder.resetLayout();

			voiceHolder.mMsgFrame.setBackgroundResource(rowMessageFromBgResId);
			voiceHolder.itemView.setBackgroundColor(noticeBgColor);
			voiceMessage(voiceHolder, item, position, displayLeft, showDate, showAvatarStatus);
		} else if (holder instanceof ChatImageHolder) {
			// Images sit on the full emoji background with no bubble unless they carry a reply, in
			// which case they use the side's bubble.
			int backgroundResId = hasReply ? rowMessageFromBgResId : R.drawable.chat_emoji_full_message_background;
			ChatImageHolder imgHolder = (ChatImageHolder) holder;
			imgHolder.itemView.setBackgroundColor(noticeBgColor);
			// The badge shows the sender's status on the left and the current account's status on
			// the right, and the status lookup runs only when the badge is visible.
			if (displayLeft) {
				imgHolder.statusFromView.setVisibility(showAvatarStatus ? View.GONE : View.VISIBLE);
				if (!showAvatarStatus) {
					imgHolder.statusFromView
							.setImageResource(
									ContactHelper.statusRes(mContext,
											item.getFromToLong()));
				}
			} else {
				imgHolder.statusToView.setVisibility(showAvatarStatus ? View.GONE : View.VISIBLE);
				if (!showAvatarStatus) {
					imgHolder.statusToView
							.setImageResource(
									ContactHelper.statusRes(mContext,
											ContactCache.newCache().getMeAccount()));
				}
			}

			// dealImgView runs first and hides both reply rows; replyImageMessage then shows them
			// again as needed, so swapping the two calls would leave the reply rows hidden.
			dealImgView(imgHolder, item, displayLeft, showDate, position, backgroundResId);
			replyImageMessage(imgHolder, item, displayLeft, hasReply);
		} else if (holder instanceof ChatAssistantHolder) {
			dealAssistantView(item, (ChatAssistantHolder) holder, showDate);
		} else {
			// A bubble is used when there is a reply or when isChangeMessageBackground is false;
			// only a message without a reply for which it returns true gets the full emoji
			// background.
			int backgroundResId = hasReply || !changeMessageBackground ? rowMessageFromBgResId : R.drawable.chat_emoji_full_message_background;
			ChatHolder textHolder = (ChatHolder) holder;
			// The base class maps the raw type into the categories tested below: 2 and 3 count as
			// file rows, 5 as merge rows, 4 as a notification and 1 as text.
			int messageType = messageType(item.getMsgType());
			boolean isFileType = 2 == messageType || 3 == messageType;
			boolean isMergeMsg = 5 == messageType;
			// Full big emoji messages drop the top and bottom text padding to 0; a reply restores
			// margin_11 regardless.
			int padding = MessageHelper.isFullBigEmoji(item)
					? 0 : (int) mContext.getResources().getDimension(R.dimen.margin_11);
			// reply messages always keep the text padding
			if(hasReply) {
				padding = (int) mContext.getResources().getDimension(R.dimen.margin_11);
			}
			// Despite its name, textMessage uses this value as the left and right padding of the
			// message text, and padding as the top and bottom.
			int paddingBottom = (int) mContext.getResources().getDimension(R.dimen.margin_12);
			textHolder.itemView.setBackgroundColor(noticeBgColor);

			// These resets matter because the same ChatHolder serves text, file, merge and
			// notification rows; each branch below shows only the parts it needs.
			textHolder.rowReplyTo.setVisibility(View.GONE);
			textHolder.rowReplyFrom.setVisibility(View.GONE);
			textHolder.progressViewTo.setVisibility(View.GONE);
			textHolder.progressViewFrom.setVisibility(View.GONE);

			textHolder.textMergeFromLayout.setVisibility(View.GONE);
			textHolder.textMergeToLayout.setVisibility(View.GONE);

			textHolder.replyImgTagFrom.setVisibility(View.GONE);
			textHolder.replyImgTagTo.setVisibility(View.GONE);

			// Notification rows hide both message halves and show only a time and a notification
			// text with clickable links; the side, avatar and listener setup below is skipped for
			// them.
			if (4 == messageType) {
				textHolder.rowNotify.setVisibility(View.VISIBLE);
				textHolder.rowTo.setVisibility(View.GONE);
				textHolder.rowFrom.setVisibility(View.GONE);

				textHolder.tvTimeNotify.setText(ChatTimeUtils.formatMessageTime(mContext,
						item.getTime()));
				textHolder.tvMessageNotify.setText(systemNotificationMessage(item));
				textHolder.tvMessageNotify.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				textHolder.rowNotify.setVisibility(View.GONE);
				textHolder.rowFrom.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
				textHolder.rowTo.setVisibility(displayLeft ? View.GONE : View.VISIBLE);

				// Type 1 goes through textMessage, and the failure icon shows for message state 2.
				if (1 == messageType) {
					textMessage(textHolder, item, displayLeft, hasReply, padding, paddingBottom);
					textHolder.ivFail.setVisibility(item.getMsgState() == 2 ?
							View.VISIBLE : View.GONE);

				} else if (item.getMsgType() == -100) {
					// Messages with raw type -100 get a fixed placeholder text on both halves, of
					// which only one is visible.
					textHolder.tvMessageTo.setText(mContext.getString(R.string.chat_unknown_message));
					textHolder.tvMessageFrom.setText(mContext.getString(R.string.chat_unknown_message));
					textHolder.ivFail.setVisibility(item.getMsgState() == 2 ?
							View.VISIBLE : View.GONE);
				} else if (item.getMsgType() == 2 ||
						item.getMsgType() == 3) {
					// For file rows the failure icon depends on task state 2 and only for messages
					// marked as uploads; downloads keep it hidden here.
					dealFileView(textHolder, item, position);

					if (item.isUpload()) {
						textHolder.ivFail.setVisibility(item.getTaskState() == 2 ? View.VISIBLE : View.GONE);
					} else {
						textHolder.ivFail.setVisibility(View.GONE);
					}
				} else if (item.getMsgType() == 5) {
					textHolder.ivFail.setVisibility(View.GONE);
					textHolder.ivFail.setOnClickListener(null);
					mergeMessage(textHolder, item, displayLeft, position);
				}

				// The account comes from the contact cache and may be absent; it is passed on as
				// is to avatarURL on both sides.
				UCMContactAccount account = ContactCache.newCache().getImAccounts().get(item.getFromToLong());
				// Left half: avatar from the per-message configuration, username only in group
				// chats, and listeners bound to this position and body.
				if (displayLeft) {
					chatUserConfig = ContactHelper.avatarImageRes(mContext,
							item, isMergeMessageHistory);
					textHolder.avatarViewFrom.setTextAvatar(new AvatarView.Config(chatUserConfig, ContactHelper.avatarURL(mContext, account)));
					textHolder.tvUsernameFrom.setText(chatUsername(item, !isMergeMessageHistory && !isSearchMessageDetail));
					textHolder.tvUsernameFrom.setVisibility(isChatGroup() ? View.VISIBLE : View.GONE);
					// Left rows append the edited label after the time; right rows put it first.
					textHolder.tvTimeFrom.setText(ChatTimeUtils.formatMessageTime(mContext, item.getTime()) + " " + getEditedLabel(edited));

					textHolder.rowMessageFrom.setBackgroundResource(backgroundResId);
					textHolder.rowFileFrom.setVisibility(isFileType ? View.VISIBLE : View.GONE);
					textHolder.tvMessageFrom.setVisibility(isFileType ? View.GONE : View.VISIBLE);
					textHolder.textMessageLayoutFrom.setVisibility(isMergeMsg ? View.GONE : View.VISIBLE);

					textHolder.statusFromView.setVisibility(showAvatarStatus ? View.GONE : View.VISIBLE);
					if (!showAvatarStatus) {
						textHolder.statusFromView
								.setImageResource(
										ContactHelper.statusRes(mContext,
												item.getFromToLong()));
					}
					// Long-press on the bubble or on the reply text opens the message menu
					// anchored on the bubble; rowFileFrom uses the constructor without an anchor
					// view.
					textHolder.rowMessageFrom.setOnLongClickListener(new OnMessageLongClickImpl(
							textHolder.rowMessageFrom, position, item.getMsgBody()));
					textHolder.tvReplyFrom.setOnLongClickListener(new OnMessageLongClickImpl(
							textHolder.rowMessageFrom, position, item.getMsgBody()));
					textHolder.avatarViewFrom.setOnLongClickListener(
							new OnAvatarLongClickImpl(item.getFromToLong(), item));
					textHolder.avatarViewFrom
							.setOnClickListener(
									new onChatAvatarClickImpl(item.getFromToLong()));
					textHolder.rowFileFrom.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));

					// With a reply, long-pressing either text starts selection in tvReplyFrom, the
					// view holding this message's own text; the quoted text in tvMessageFrom is
					// never the selection target.
					if (hasReply) {
						textHolder.tvMessageFrom.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(textHolder.tvReplyFrom, position));
						textHolder.tvReplyFrom.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(textHolder.tvReplyFrom, position));
					} else {
						textHolder.tvMessageFrom.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(textHolder.tvMessageFrom, position));
					}

					// If a selection is open at this position, the helper is pointed at the newly
					// bound text view, so a rebind during selection keeps the handles on the view
					// that is on screen.
					if (mHelper != null && mInSelectingPos == position) {
						if (hasReply) {
							mHelper.updateTextView(textHolder.tvReplyFrom);
						} else {
							mHelper.updateTextView(textHolder.tvMessageFrom);
						}
					}

					// Restyles the left text only in search results; other modes return from
					// setMessageIsDeleted without changes.
					setMessageIsDeleted(item, textHolder.rowMessageFrom, textHolder.tvMessageFrom);
				} else {
					// When sCurrentAccount is 1 the right-side avatar configuration is recomputed
					// from each message instead of reusing the cached meConfig.
					if (1 == sCurrentAccount) {
						meConfig = ContactHelper
								.avatarImageRes(mContext,
										item, isMergeMessageHistory || isSearchMessageDetail);
					}
					if (meConfig != null) {
						textHolder.avatarViewTo.setTextAvatar(new AvatarView.Config(meConfig, ContactHelper.avatarURL(mContext, account)));
					}
					textHolder.tvUsernameTo.setVisibility(View.GONE);
					// Right rows put the edited label before the time.
					textHolder.tvTimeTo.setText(getEditedLabel(edited) + " "
							+ ChatTimeUtils.formatMessageTime(mContext, item.getTime()));

					textHolder.rowFileTo.setVisibility(isFileType ? View.VISIBLE : View.GONE);
					textHolder.tvMessageTo.setVisibility(isFileType ? View.GONE : View.VISIBLE);
					textHolder.textMessageLayoutTo.setVisibility(isMergeMsg ? View.GONE : View.VISIBLE);
					// File rows on the right use the file bubble, overriding the reply/emoji
					// choice made above.
					textHolder.rowMessageTo.setBackgroundResource(isFileType ? R.drawable.chat_to_file_message_background : backgroundResId);

					textHolder.statusToView.setVisibility(showAvatarStatus ? View.GONE : View.VISIBLE);
					if (!showAvatarStatus) {
						textHolder.statusToView
								.setImageResource(
										ContactHelper.statusRes(mContext,
												ContactCache.newCache().getMeAccount()));
					}
					textHolder.avatarViewTo
							.setOnClickListener(
									new onChatAvatarClickImpl(ChatManager.newInstance().getUserId()));
					textHolder.rowMessageTo.setOnLongClickListener(new OnMessageLongClickImpl(
							textHolder.rowMessageTo, position, item.getMsgBody()));
					textHolder.tvReplyTo.setOnLongClickListener(new OnMessageLongClickImpl(
							textHolder.rowMessageTo, position, item.getMsgBody()));
					textHolder.rowFileTo.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));

					// The sending spinner shows only for type 1 messages in state 1; state 2 is
					// shown by the failure icon instead.
					textHolder.sendProgressBar
							.setVisibility(item.getMsgState() == 1 &&
							messageType == 1 ? View.VISIBLE : View.GONE);
					if (hasReply) {
						textHolder.tvMessageTo.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(textHolder.tvReplyTo, position));
						textHolder.tvReplyTo.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(textHolder.tvReplyTo, position));
					} else {
						textHolder.tvMessageTo.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(textHolder.tvMessageTo, position));
					}

					if (mHelper != null && mInSelectingPos == position) {
						if (hasReply) {
							mHelper.updateTextView(textHolder.tvReplyTo);
						} else {
							mHelper.updateTextView(textHolder.tvMessageTo);
						}
					}
				}

				// Runs after the side branch for left and right rows alike; outside search results
				// it returns without changes.
				setMessageIsDeleted(item, textHolder.rowMessageTo, textHolder.tvMessageTo);
			}

			// Reply and emoji-reply sections are refreshed for every category except the -100
			// mapping; notification rows also pass through here.
			if (messageType != -100) {
				replyMessage(textHolder, item, displayLeft, hasReply);
				replyEmojiMessage(textHolder, item, displayLeft, hasReply);
			}

			textHolder.tvMessageDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
			textHolder.tvMessageDate.setText(ChatTimeUtils.formatChatMessageDate(mContext, item.getTime()));

			// multi-choice check box
			textHolder.ibCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
			textHolder.ibCheckBox.setImageResource(imageCheckRes(item));

			// Tapping the content area and tapping the checkbox run the same multi-choice handler
			// for this item.
			textHolder.contentView.setOnClickListener(new OnMultiChoiceClickImpl(item));
			textHolder.ibCheckBox.setOnClickListener(new OnMultiChoiceClickImpl(item));

			// A fresh LayoutParams is built on every bind so the end margin follows isMultiChoice:
			// margin_16 while choosing, margin_71 otherwise. setLayoutParams replaces whatever
			// params rowFrom had, so any constraints from the layout XML are replaced by this bare
			// MATCH_PARENT by WRAP_CONTENT param.
			ConstraintLayout.LayoutParams fromParams = new ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
			float endMargin = isMultiChoice ? mContext.getResources().getDimension(R.dimen.margin_16)
					: mContext.getResources().getDimension(com.cynonex.ucm.R.dimen.margin_71);
			fromParams.setMarginEnd((int) endMargin);

			textHolder.rowFrom.setLayoutParams(fromParams);
		}
	}

	/**
	 * Applies only to search results. A deleted type 1 message loses its bubble and shows the
	 * deleted text in grey with zero start padding; every other message is set back to black text
	 * with margin_12 start padding, undoing that styling when a holder is reused.
	 */
	private void setMessageIsDeleted(MessageItem item, View backgroundView, TextView tvMessage) {
		if (!isSearchMessageDetail) {
			return;
		}

		int itemType = item.getMsgType();
		if (itemType == 1 && item.isDeleted()) {
			backgroundView.setBackground(null);
			tvMessage.setText(R.string.chat_message_delete_from_self);
			tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.color_A7ACB3));
			tvMessage.setPaddingRelative(0, tvMessage.getPaddingTop(), tvMessage.getPaddingEnd(), tvMessage.getPaddingBottom());
		} else {
			tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.black));
			tvMessage.setPaddingRelative(
					mContext.getResources().getDimensionPixelSize(R.dimen.margin_12), tvMessage.getPaddingTop(), tvMessage.getPaddingEnd(), tvMessage.getPaddingBottom());
		}
	}


	/**
	 * Fills a voice row. The avatar source depends on side; the play button, spinner and seek bar
	 * come from the item's VoiceMsgState, falling back to not loading, not playing and the body's
	 * duration when there is no state. Each listener carries the position and item from this bind.
	 */
	private void voiceMessage(final ChatVoiceHolder viewHolder, final MessageItem messageItem,
							  final int position, boolean displayLeft, boolean showDate,
							  boolean showAvatarStatus) {
		// Looked up by sender id; right rows only appear for the current user's own messages, so
		// there it is the user's own account.
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(messageItem.getFromToLong());
		int msgState = messageItem.getMsgState();
		// The emojiInfo check runs only when emojiLastSeq is positive, so the emoji body is not
		// read otherwise.
		boolean hasReplyEmoji = messageItem.getEmojiLastSeq() > 0 && hasReplyEmoji(messageItem.getEmojiBody());
		boolean isGroupChat = isChatGroup();

		Object[] avatarConfig;
		// Left rows show a username only in group chats and otherwise set it to an empty string.
		if (displayLeft) {
			chatUserConfig = ContactHelper.avatarImageRes(mContext,
					messageItem, isMergeMessageHistory);
			avatarConfig =chatUserConfig;
			viewHolder.mUsernameTv.setVisibility(isGroupChat ? View.VISIBLE : View.GONE);
			String username = isGroupChat
					? chatUsername(messageItem, !isMergeMessageHistory && !isSearchMessageDetail) : "";
			viewHolder.mUsernameTv.setText(username);
		} else {
			if (1 == sCurrentAccount) {
				meConfig = ContactHelper.avatarImageRes(mContext,
						messageItem, isMergeMessageHistory || isSearchMessageDetail);
			}
			avatarConfig = meConfig;
			// Right rows reflect send state: 1 shows the spinner, 2 the failure icon, whose click
			// starts file operation 1 for this message.
			viewHolder.mSendingPb.setVisibility(msgState == 1 ? View.VISIBLE : View.GONE);
			viewHolder.mSendFail.setVisibility(msgState == 2 ? View.VISIBLE : View.GONE);

			viewHolder.mSendFail.setOnClickListener(new OnFileOperateImpl(1, position, messageItem));
		}
		// The avatar click uses the sender's id on both sides here, whereas the shared layout uses
		// the current user's id on the right.
		viewHolder.mAvatarView.setTextAvatar(new AvatarView.Config(avatarConfig, ContactHelper.avatarURL(mContext, account)));
		viewHolder.mAvatarView
				.setOnClickListener(
						new onChatAvatarClickImpl(messageItem.getFromToLong()));
		// The status is resolved from the looked-up account, not the id, and only when the badge
		// is shown.
		viewHolder.mAvatarStatusView.setVisibility(showAvatarStatus ? View.GONE : View.VISIBLE);
		if (!showAvatarStatus) {
			viewHolder.mAvatarStatusView
					.setImageResource(
							ContactHelper.statusRes(mContext, account));
		}

		VoiceMsgState voiceMsgState = messageItem.getVoiceMsgState();
		boolean isLoading = false, isPlaying = false;
		if (voiceMsgState != null) {
			isPlaying = voiceMsgState.isPlaying;
			isLoading = voiceMsgState.isDownloading;
		}
		viewHolder.mLoadProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

		viewHolder.mVoicePlayBtn.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);

		viewHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
		// Track color differs by side, light grey on the left and white on the right, blended with
		// SRC_OVER; from API 29 the DARKEN blend mode is also set.
		viewHolder.mSeekBar.setProgressBackgroundTintList(
				ActivityCompat.getColorStateList(mContext,
						displayLeft ? R.color.color_EBEBEB : com.cynonex.ucm.R.color.white));
		viewHolder.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
		// The maximum is in milliseconds from voiceDuration, matching the millisecond progress
		// from currentProgress.
		viewHolder.mSeekBar.setMax(voiceDuration(messageItem));
		if (Build.VERSION.SDK_INT >= 29) {
			viewHolder.mSeekBar.setProgressBackgroundTintBlendMode(BlendMode.DARKEN);
		}
		// do not override the progress while the user is dragging the seek bar
		if (!viewHolder.mSeekBar.isPressed()) {
			viewHolder.mSeekBar.setProgress(currentProgress(messageItem));
		}
		viewHolder.mSeekBar.setOnSeekBarChangeListener(new OnVoiceSeekChangListenerImpl(position, messageItem));
		// The label formats currentDuration as a Date, so it shows the elapsed position while the
		// player is prepared and the full length otherwise.
		viewHolder.mVoiceLengthTv.setText(mDurationFormat
				.format(new Date(currentDuration(messageItem))));
		viewHolder.mMsgTimeTv.setText(ChatTimeUtils
				.formatMessageTime(mContext, messageItem.getTime()));
		viewHolder.mMsgDateTv.setVisibility(showDate ? View.VISIBLE : View.GONE);
		viewHolder.mMsgDateTv.setText(showDate ? ChatTimeUtils
				.formatChatMessageDate(mContext, messageItem.getTime()) : "");

		// Long-press on the frame, the play button and the seek bar all open the message menu
		// without an anchor view.
		viewHolder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, messageItem.getMsgBody()));

		// The emoji-reply line gets a link movement method only when it is visible; otherwise the
		// movement method is cleared.
		viewHolder.mVoiceEmojiTv.setVisibility(hasReplyEmoji ? View.VISIBLE : View.GONE);
		viewHolder.mVoiceEmojiTv.setText(matchEmojiReplyMessage(messageItem));
		viewHolder.mVoiceEmojiTv.setMovementMethod(hasReplyEmoji ? LinkMovementClickMethod.getInstance() : null);
		viewHolder.mVoicePlayBtn.setOnClickListener(
				new OnVoicePlayListenerImpl(position, messageItem));
		viewHolder.mVoicePlayBtn.setOnLongClickListener(
				new OnMessageLongClickImpl(position, messageItem.getMsgBody()));

		viewHolder.mSeekBar.setOnLongClickListener(
				new OnMessageLongClickImpl(position, messageItem.getMsgBody()));
	}

	/**
	 * Total length of the voice message in milliseconds.
	 *
	 * @param item
	 * @return
	 */
	private int voiceDuration(MessageItem item) {
		// While a prepared state exists the player's duration wins; otherwise the body's duration
		// in seconds is scaled by 1000. Example: a body duration of 12 gives 12000. The long
		// result is cast to int, which holds lengths up to about 24 days.
		VoiceMsgState voiceMsgState = item.getVoiceMsgState();
		return (int) (voiceMsgState != null && voiceMsgState.isPrepared
				? voiceMsgState.duration : dealFileMessage(item.getMsgBody()).getDuration() * 1000l);
	}

	/**
	 * Seek-bar position in milliseconds: the full duration once isSeekEnd is set, so the bar shows
	 * as complete; otherwise the recorded progress; 0 when there is no state.
	 */
	private int currentProgress(MessageItem item) {
		VoiceMsgState voiceMsgState = item.getVoiceMsgState();
		if (voiceMsgState != null) {
			return (int) (voiceMsgState.isSeekEnd ? voiceMsgState.duration : voiceMsgState.progress);
		}

		return 0;
	}

	/**
	 * Value for the time label: the playback progress while prepared, else the total length from
	 * the body. Example: prepared at 3500 ms of a 12 s clip gives 3500; unprepared gives 12000.
	 */
	private long currentDuration(MessageItem item) {
		VoiceMsgState voiceMsgState = item.getVoiceMsgState();
		return voiceMsgState != null && voiceMsgState.isPrepared ? voiceMsgState.progress
				: dealFileMessage(item.getMsgBody()).getDuration() * 1000l;
	}

	/**
	 * <p>Whether the avatar status icon is hidden.</p>
	 *
	 * @return
	 */
	private boolean hideAccountStatus() {
		// True means hide: for sCurrentAccount 1, in merged history and in search results.
		return sCurrentAccount == 1 || isMergeMessageHistory || isSearchMessageDetail;
	}

	/**
	 * Fills a meeting card from the JSON body. It tracks the newest message seq per conference in
	 * meetingMap so older cards of the same conference lose clickable buttons, then sets title,
	 * subject, time, room number and button visibility from the entity's type, area and meetme
	 * type. A null or empty body makes Gson return null and only the error title is set; a syntax
	 * error is not caught here and propagates from fromJson.
	 */
	private void dealAssistantView(MessageItem item, ChatAssistantHolder assistantHolder, boolean showDate) {
		Gson gson = new Gson();
		AssistantMeetingEntity entity = gson.fromJson(item.getMsgBody(), AssistantMeetingEntity.class);
		if (entity != null) {
			//uid
			String conUid = MeetingHelper.uniqueIdForConf(entity);
			assistantHolder.assistantDetailBtn.setOnClickListener(
					new OnAssistantClickImpl(1, item, entity));
			assistantHolder.assistantJoinBtn.setOnClickListener(
					new OnAssistantClickImpl(2, item, entity));
			assistantHolder.assistantHost.setOnClickListener(
					new OnAssistantClickImpl(3, item, entity));

			boolean reminding = entity.getConfType() == 3
					|| entity.getConfType() == 7
					|| entity.getConfType() == 8;

			// remember the newest message seq of each conference
			Long confId = meetingMap.get(conUid);
			// Binding order decides clickability. Example: cards with seq 5 and 9 bound in that
			// order store 5, then card 9 finds 9 not below 5, stays clickable and replaces the
			// entry; rebinding card 5 finds 5 < 9 and disables its buttons.
			if (confId != null) {
				// older messages of the same conference are no longer clickable
				boolean modify = item.getMsgSeq() < confId;
				// Colors and visibilities here are applied only when the conference was already
				// tracked; a card seen for the first time keeps its holder's earlier values apart
				// from the fields set further down.
				assistantHolder.assistantTime.setTextColor(mContext.getResources().getColor(R.color.black));
				assistantHolder.assistantRoomNum.setTextColor(mContext.getResources().getColor(R.color.black));
				assistantHolder.assistantPW.setTextColor(mContext.getResources().getColor(R.color.black));
				assistantHolder.assistantHost.setTextColor(mContext.getResources().getColor(R.color.black));
				assistantHolder.assistantDetailBtn.setTextColor(mContext.getResources().getColor(R.color.color_3885D6));
				assistantHolder.assistantJoinBtn.setTextColor(mContext.getResources().getColor(R.color.color_3885D6));
				assistantHolder.assistantJoinBtn.setVisibility(View.VISIBLE);
				assistantHolder.assistantDetailBtn.setVisibility(View.VISIBLE);
				assistantHolder.assistantDetailBtn.setClickable(!modify);
				assistantHolder.assistantJoinBtn.setClickable(!modify);
				if (item.getMsgSeq() > confId) {
					meetingMap.put(conUid, item.getMsgSeq());
				}

			} else {
				meetingMap.put(conUid, item.getMsgSeq());
			}

			// The own area decides sameArea, and an empty own area counts as the same area.
			String domain = HttpManager.instance(mContext).getLocalPrefix(0);
			String myarea = HttpManager.instance(mContext).getMeArea(0);
			L.d(TAG, "meArea =====" + myarea + "   entity.getArea() ==" + entity.getArea());
			boolean sameArea = TextUtils.isEmpty(myarea) || myarea.equals(entity.getArea());

			if (entity.getHost().length() > domain.length()) {
				if (sameArea) {
					entity.getHost().substring(domain.length());
				} else {
					entity.getHost();
				}
			} else {
				entity.getHost();
			}
			// isBroadworks needs meetme type "mcm" with no reservation id and feeds isMeetNow;
			// getMeetmeType() is dereferenced directly, so its value has to be present in the
			// JSON.
			boolean isBroadworks = entity.getMeetmeType().equals("mcm") && TextUtils.isEmpty(entity.getReservation_id());

			// Meet-now cards hide the details button: meetme type "meetnow" or "im_chat_room", the
			// broadworks case, a different area, or conf type 5.
			boolean isMeetNow = entity.getMeetmeType().equals("meetnow")
					|| entity.getMeetmeType().equals("im_chat_room")
					|| isBroadworks || !sameArea || entity.getConfType() == 5;

			// The host display name labels the host field and fills the default subject, which is
			// used when the entity has no subject.
			String displayName = MeetingHelper.getDisplayNameFromId(mContext, entity);
			assistantHolder.assistantHost.setText(displayName);
			assistantHolder.assistantTitle.setText(ChatHelper.getMeetingTitleFromType(entity.getConfType(), mContext));
			String defaultSubject = String.format(
					mContext.getResources().getString(R.string.assistant_subject_default), displayName);
			assistantHolder.assistantDescription.setText(
					TextUtils.isEmpty(entity.getSubject()) ? defaultSubject : entity.getSubject());

			assistantHolder.assistantTime.setText(ChatHelper.getAssistantTime(mContext,
					entity.getBegTime(), entity.getEndTime(), true));
			// The area is appended in grey after the conference id only for a different, non-empty
			// area. Example: id "8001" with area "EU" while the user's area differs shows
			// "8001(EU)".
			String domainStr = !sameArea && !TextUtils.isEmpty(entity.getArea()) ? "(" + entity.getArea() + ")" : "";

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			spannableStringBuilder.append(entity.getConfId());

			if (!TextUtils.isEmpty(domainStr)) {
				SpannableString spannableStringDomain = new SpannableString(domainStr);
				spannableStringDomain.setSpan(
						new ForegroundColorSpan(ActivityCompat.getColor(mContext,
								R.color.color_90969E)), 0, domainStr.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spannableStringBuilder.append(spannableStringDomain);
			}
			assistantHolder.assistantRoomNum.setText(spannableStringBuilder);
			assistantHolder.itemTime.setText(ChatTimeUtils.formatMessageTime(mContext, item.getTime()));


			if (TextUtils.isEmpty(entity.getPincode())) {
				assistantHolder.assistantPW.setVisibility(View.GONE);
				assistantHolder.pwdTagView.setVisibility(View.GONE);
				assistantHolder.assistantPW.setText(entity.getPincode());
			} else {
				assistantHolder.assistantPW.setVisibility(View.GONE);
				assistantHolder.pwdTagView.setVisibility(View.GONE);
				assistantHolder.assistantPW.setText(entity.getPincode());
			}
			assistantHolder.itemDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
			assistantHolder.itemDate.setText(ChatTimeUtils.formatChatMessageDate(mContext, item.getTime()));

			// The join button shows only for reminding types 3, 7 and 8; this overrides the
			// VISIBLE set in the tracked branch above.
			assistantHolder.assistantJoinBtn.setVisibility(reminding ? View.VISIBLE : View.GONE);
			L.d(TAG, "isMeetNow ==" + isMeetNow + " entity.getConfId()==" + entity.getConfId());
			assistantHolder.assistantDetailBtn.setVisibility(isMeetNow ? View.GONE : View.VISIBLE);

			// The button row collapses only when there is neither a join button (not reminding)
			// nor a details button (meet-now).
			if (!reminding && isMeetNow) {
				assistantHolder.btnLy.setVisibility(View.GONE);
			} else {
				assistantHolder.btnLy.setVisibility(View.VISIBLE);
			}

			// title background by conference type
			boolean specialType = reminding;
			// Conf type 6 gets the grey title and header; otherwise reminding types get orange and
			// yellow, every other type blue.
			boolean isGreyType = entity.getConfType() == 6;
			assistantHolder.assistantTitle.setBackgroundResource(isGreyType ? R.drawable.assistant_title_bg_grey : (specialType ? R.drawable.assistant_title_bg_orange : R.drawable.assistant_title_bg_blue));
			assistantHolder.titleLy.setBackgroundResource(isGreyType ? R.drawable.assistant_item_top_bg_grey : (specialType ? R.drawable.assistant_item_top_bg_yellow : R.drawable.assistant_item_top_bg_blue));
		} else {
			// message body is not a valid meeting entity
			assistantHolder.assistantTitle.setText(mContext.getResources().getString(R.string.assistant_meeting_title_error_msg));
		}
	}

	/**
	 * <p>Label shown for edited messages.</p>
	 *
	 * @return
	 */
	private String getEditedLabel(boolean edited) {
		// Empty when not edited, so the time text then ends with a bare space on the left and
		// starts with one on the right.
		return edited ? mContext.getString(R.string.chat_message_edited_label) : "";
	}

	/**
	 * Styles the text views of a type 1 message. A reply shrinks the text to 12sp, caps it at five
	 * lines with an end ellipsis and removes the link movement method; a parsed reply entity of
	 * type 3 lowers the bottom padding to margin_5.
	 */
	private void textMessage(final ChatHolder textHolder, final MessageItem messageItem,
							 boolean displayLeft, boolean hasReply, int padding, int paddingBottom) {
		int textSize = hasReply ? 12 : 15;
		ReplyBodyEntity replyEntity = null;
		// A relMsgInfo that fails to parse is logged and treated as no entity, so the row falls
		// back to the text path in dealImgReplyMsg.
		if (!TextUtils.isEmpty(messageItem.getRelMsgInfo())) {
			L.d(TAG, "replyEntity===" + messageItem.getRelMsgInfo());
			try {
				Gson gson = new Gson();
				replyEntity = gson.fromJson(messageItem.getRelMsgInfo(), ReplyBodyEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean isRepImgType = replyEntity != null && replyEntity.getType() == 3;
		if (displayLeft) {
			textHolder.tvMessageFrom.setMovementMethod(hasReply ? null : LinkMovementClickMethod.getInstance());
			// the quoted message is limited to a few lines
			textHolder.tvMessageFrom.setMaxLines(hasReply ? 5 : Integer.MAX_VALUE);
			textHolder.tvMessageFrom.setEllipsize(hasReply ? TextUtils.TruncateAt.END : null);
			textHolder.tvMessageFrom.setPadding(paddingBottom, padding, paddingBottom,
					isRepImgType ? (int) mContext.getResources().getDimension(R.dimen.margin_5) : padding);
			textHolder.tvMessageFrom.setTextSize(textSize);
			dealImgReplyMsg(messageItem, hasReply, textHolder.tvMessageFrom, textHolder.replyImgFrom,
					textHolder.replyImgTagFrom, textHolder.progressViewFrom, replyEntity);
		} else {
			textHolder.tvMessageTo.setPadding(paddingBottom, padding, paddingBottom,
					isRepImgType ? (int) mContext.getResources().getDimension(R.dimen.margin_5) : padding);
			textHolder.tvMessageTo.setMaxLines(hasReply ? 5 : Integer.MAX_VALUE);
			textHolder.tvMessageTo.setEllipsize(hasReply ? TextUtils.TruncateAt.END : null);
			textHolder.tvMessageTo.setMovementMethod(hasReply ? null : LinkMovementClickMethod.getInstance());
			textHolder.tvMessageTo.setHighlightColor(Color.TRANSPARENT);
			textHolder.tvMessageTo.setTextSize(textSize);
			// The resend handler is attached only in state 2 and set to null otherwise, so a
			// recycled holder cannot resend a message bound earlier.
			textHolder.ivFail.setOnClickListener(messageItem.getMsgState() == 2 ?
					new OnMessageResendImpl(messageItem) : null);
			dealImgReplyMsg(messageItem, hasReply, textHolder.tvMessageTo, textHolder.replyImgTo,
					textHolder.replyImgTagTo, textHolder.progressViewTo, replyEntity);
		}
	}

	/**
	 * Chooses between a quoted image and quoted text. The flag named isImgReply is true when the
	 * reply is not an image (no entity, type other than 3, or a deleted search hit), so the
	 * negated branch handles images; there tvMessage shows only the quoted sender's name followed
	 * by ": ".
	 */
	private void dealImgReplyMsg(MessageItem messageItem, boolean hasReply, TextView tvMessage,
								 ImageView replyImg, ImageView replyImgTag, CircleProgressView progressView,
								 ReplyBodyEntity replyEntity) {
		boolean deletedSearchMsg = isSearchMessageDetail && messageItem.isDeleted();
		boolean isImgReply = deletedSearchMsg || replyEntity == null ||
				replyEntity.getType() != 3;

		if (!isImgReply) {
			tvMessage.setVisibility(View.GONE);
			replyImg.setVisibility(View.VISIBLE);
			// The quoted image's body supplies the size strings for the long-image tag and the
			// box, while the message item supplies the path or URL loadImage reads.
			FileMessageEntity body = IMUtil.dealFileMessageBody(replyEntity.getMsgBody());
			replyImgTag.setVisibility(isLongImage(body) ? View.VISIBLE : View.GONE);
			replyImg.setOnClickListener(new onImageClickImpl(messageItem, body, replyEntity));
			loadImage(replyImg, messageItem, body);

			// the sender name of the replied image is shown as the text
			long fromId = TextUtils.isEmpty(replyEntity.getFrom()) ? 0L : Long.parseLong(replyEntity.getFrom());
			// The quoted sender id must be empty or numeric: an empty string maps to 0 and any
			// other non-numeric value makes Long.parseLong throw. The cached account is consulted
			// only when sCurrentAccount is 0; otherwise the name stored in the reply entity is
			// used.
			UCMContactAccount account = null;
			if (sCurrentAccount == 0) {
				account = ContactCache.newCache().getImAccounts().get(fromId);
			}
			String name = account == null ? replyEntity.getName() : ContactHelper.fullName(mContext, account);
			SpannableStringBuilder nameBuilder = new SpannableStringBuilder(name);
			nameBuilder.append(": ");
			nameBuilder.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext,
					com.cynonex.ucm.R.color.color_7C828A)), 0, nameBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(nameBuilder);
			// The progress ring follows the message's own task state: visible with its progress at
			// state 1, hidden otherwise.
			if (messageItem.getTaskState() == 1) {
				progressView.setVisibility(View.VISIBLE);
				progressView.setProgress(messageItem.getFileProgress());
			} else {
				progressView.setVisibility(View.GONE);
			}

		} else {
			// Text path: with a reply tvMessage holds the quoted body taken from relMsgInfo,
			// otherwise the message's own body.
			tvMessage.setVisibility(View.VISIBLE);
			replyImg.setVisibility(View.GONE);
			tvMessage.setText(matchMessage(
					hasReply ? relMsgBody(messageItem.getRelMsgInfo()) : messageItem.getMsgBody(), hasReply));
		}
	}

	/**
	 * Sets the reply marks and, for types 1 and 2, the reply rows. On the left the row appears for
	 * a reply or when the body mentions the current user, and the fast-reply part only for a
	 * mention. The reply text views receive this message's own body, on the left only when there
	 * is a reply.
	 */
	private void replyMessage(final ChatHolder textHolder, final MessageItem messageItem,
							  boolean displayLeft, boolean hasReply) {
		textHolder.markReplyTo.setVisibility(hasReply && !displayLeft ? View.VISIBLE : View.GONE);
		textHolder.markReplyFrom.setVisibility(hasReply && displayLeft ? View.VISIBLE : View.GONE);
		if (messageItem.getMsgType() == 1
				|| messageItem.getMsgType() == 2) {
			boolean isRelatedToMe = MessageHelper.hasAtMe(messageItem.getMsgBody());
			if (displayLeft) {
				textHolder.rowReplyFrom.setVisibility(isRelatedToMe || hasReply ? View.VISIBLE : View.GONE);
				textHolder.rowReplyFromText.setVisibility(hasReply ? View.VISIBLE : View.GONE);
				textHolder.rowReplyFromFast.setVisibility(isRelatedToMe ? View.VISIBLE : View.GONE);
				textHolder.tvReplyFrom.setText(hasReply ? matchMessage(messageItem.getMsgBody()) : "");
				textHolder.tvReplyFrom.setMovementMethod(LinkMovementClickMethod.getInstance());
				textHolder.btnReplyFrom.setOnClickListener(new OnMessageReplyImpl(messageItem, isRelatedToMe));
				// The button's label is the popup menu entry loaded in the constructor, and its
				// handler is told whether the message mentioned the user.
				textHolder.btnReplyFrom.setText(replyBtnText);
			} else {
				textHolder.rowReplyTo.setVisibility(hasReply ? View.VISIBLE : View.GONE);
				textHolder.tvReplyTo.setMovementMethod(LinkMovementClickMethod.getInstance());
				textHolder.tvReplyTo
						.setText(matchMessage(messageItem.getMsgBody()));
				textHolder.tvReplyTo
						.setTextColor(ActivityCompat.getColor(mContext, R.color.black));
			}
		}
	}

	/**
	 * <p>Shows the emoji replies of a text, file or reply message.</p>
	 *
	 * @param textHolder
	 * @param messageItem
	 * @param displayLeft
	 * @param hasReply
	 */
	private void replyEmojiMessage(final ChatHolder textHolder, final MessageItem messageItem,
								   boolean displayLeft, boolean hasReply) {
		// All six emoji-reply views are hidden and emptied first, so a recycled holder does not
		// show another message's reactions; at most one is shown again below.
		textHolder.fileEmojiReplyFromTv.setVisibility(View.GONE);
		textHolder.fileEmojiReplyToTv.setVisibility(View.GONE);
		textHolder.textEmojiReplyFromTv.setVisibility(View.GONE);
		textHolder.textEmojiReplyToTv.setVisibility(View.GONE);
		textHolder.replyEmojiReplyFromTv.setVisibility(View.GONE);
		textHolder.replyEmojiReplyToTv.setVisibility(View.GONE);

		textHolder.fileEmojiReplyFromTv.setText("");
		textHolder.fileEmojiReplyToTv.setText("");
		textHolder.textEmojiReplyFromTv.setText("");
		textHolder.textEmojiReplyToTv.setText("");
		textHolder.replyEmojiReplyFromTv.setText("");
		textHolder.replyEmojiReplyToTv.setText("");

		// The body check runs only when emojiLastSeq is positive.
		boolean hasReplyEmoji = messageItem.getEmojiLastSeq() > 0 && hasReplyEmoji(messageItem.getEmojiBody());
		if (hasReplyEmoji) {
			// A reply uses the reply emoji row; otherwise type 1 uses the text row and type 2 the
			// file row. Other types, including 3, show none of them.
			if (hasReply) {
				textHolder.replyEmojiReplyFromTv.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
				textHolder.replyEmojiReplyToTv.setVisibility(displayLeft ? View.GONE : View.VISIBLE);
				if (displayLeft) {
					textHolder.replyEmojiReplyFromTv.setMovementMethod(LinkMovementMethod.getInstance());
					textHolder.replyEmojiReplyFromTv.setText(matchEmojiReplyMessage(messageItem));
				} else {
					textHolder.replyEmojiReplyToTv.setMovementMethod(LinkMovementMethod.getInstance());
					textHolder.replyEmojiReplyToTv.setText(matchEmojiReplyMessage(messageItem));
				}
			} else {
				boolean hasEmo = messageItem.getMsgType() == 2;
				boolean hasTextEmo = messageItem.getMsgType() == 1;

				if (hasTextEmo) {
					textHolder.textEmojiReplyFromTv.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
					textHolder.textEmojiReplyToTv.setVisibility(displayLeft ? View.GONE : View.VISIBLE);
					if (displayLeft) {
						textHolder.textEmojiReplyFromTv.setMovementMethod(LinkMovementMethod.getInstance());
						textHolder.textEmojiReplyFromTv.setText(matchEmojiReplyMessage(messageItem));
					} else {
						textHolder.textEmojiReplyToTv.setMovementMethod(LinkMovementMethod.getInstance());
						textHolder.textEmojiReplyToTv.setText(matchEmojiReplyMessage(messageItem));
					}
				} else if (hasEmo) {
					textHolder.fileEmojiReplyFromTv.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
					textHolder.fileEmojiReplyToTv.setVisibility(displayLeft ? View.GONE : View.VISIBLE);
					if (displayLeft) {
						textHolder.fileEmojiReplyFromTv.setMovementMethod(LinkMovementMethod.getInstance());
						textHolder.fileEmojiReplyFromTv.setText(matchEmojiReplyMessage(messageItem));
					} else {
						textHolder.fileEmojiReplyToTv.setMovementMethod(LinkMovementMethod.getInstance());
						textHolder.fileEmojiReplyToTv.setText(matchEmojiReplyMessage(messageItem));
					}
				}
			}
		}
	}

	/**
	 * Image-holder counterpart of replyMessage for types 2 and 3; type 3 also gets its emoji
	 * replies through replyImageEmojiMessage.
	 */
	private void replyImageMessage(final ChatImageHolder imgHolder, final MessageItem messageItem,
								   boolean displayLeft, boolean hasReply) {
		if (messageItem.getMsgType() == 2
				|| messageItem.getMsgType() == 3) {
			boolean isRelatedToMe = MessageHelper.hasAtMe(messageItem.getMsgBody());
			if (displayLeft) {
				imgHolder.rowReplyFrom.setVisibility(isRelatedToMe || hasReply ? View.VISIBLE : View.GONE);
				imgHolder.rowReplyFromText.setVisibility(hasReply ? View.VISIBLE : View.GONE);
				imgHolder.rowReplyFromFast.setVisibility(isRelatedToMe ? View.VISIBLE : View.GONE);
				imgHolder.tvReplyFrom.setText(hasReply ? matchMessage(messageItem.getMsgBody()) : "");
				imgHolder.tvReplyFrom.setMovementMethod(LinkMovementClickMethod.getInstance());
				imgHolder.btnReplyFrom.setOnClickListener(new OnMessageReplyImpl(messageItem, isRelatedToMe));
				imgHolder.btnReplyFrom.setText(replyBtnText);
			} else {
				imgHolder.rowReplyTo.setVisibility(hasReply ? View.VISIBLE : View.GONE);
				imgHolder.tvReplyTo.setMovementMethod(LinkMovementClickMethod.getInstance());
				imgHolder.tvReplyTo
						.setText(matchMessage(messageItem.getMsgBody()));
				imgHolder.tvReplyTo
						.setTextColor(ActivityCompat.getColor(mContext, R.color.black));
			}
		}

		if (messageItem.getMsgType() == 3) {
			replyImageEmojiMessage(imgHolder, messageItem, displayLeft, hasReply);
		}
	}

	/**
	 * Hides all four emoji views, then shows the reply variant when the image message has a reply
	 * and the plain variant otherwise. Text is set only on the view being shown.
	 */
	private void replyImageEmojiMessage(final ChatImageHolder imgHolder, final MessageItem messageItem,
										boolean displayLeft, boolean hasReply) {
		imgHolder.imageEmojiReplyFromTv.setVisibility(View.GONE);
		imgHolder.imageEmojiReplyToTv.setVisibility(View.GONE);
		imgHolder.imageReplyEmojiReplyFromTv.setVisibility(View.GONE);
		imgHolder.imageReplyEmojiReplyToTv.setVisibility(View.GONE);

		boolean hasReplyForwardEmojiMsg = messageItem.getEmojiLastSeq() > 0 && hasReplyEmoji(messageItem.getEmojiBody());

		if (hasReplyForwardEmojiMsg) {
			boolean hasReplyForwardEmojiReplyMsg = hasReply;
			if (hasReplyForwardEmojiReplyMsg) {
				imgHolder.imageReplyEmojiReplyFromTv.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
				imgHolder.imageReplyEmojiReplyToTv.setVisibility(displayLeft ? View.GONE : View.VISIBLE);
				if (displayLeft) {
					imgHolder.imageReplyEmojiReplyFromTv.setMovementMethod(LinkMovementMethod.getInstance());
					imgHolder.imageReplyEmojiReplyFromTv.setText(matchEmojiReplyMessage(messageItem));
				} else {
					imgHolder.imageReplyEmojiReplyToTv.setMovementMethod(LinkMovementMethod.getInstance());
					imgHolder.imageReplyEmojiReplyToTv.setText(matchEmojiReplyMessage(messageItem));
				}
			} else {
				imgHolder.imageEmojiReplyFromTv.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
				imgHolder.imageEmojiReplyToTv.setVisibility(displayLeft ? View.GONE : View.VISIBLE);
				if (displayLeft) {
					imgHolder.imageEmojiReplyFromTv.setMovementMethod(LinkMovementMethod.getInstance());
					imgHolder.imageEmojiReplyFromTv.setText(matchEmojiReplyMessage(messageItem));
				} else {
					imgHolder.imageEmojiReplyToTv.setMovementMethod(LinkMovementMethod.getInstance());
					imgHolder.imageEmojiReplyToTv.setText(matchEmojiReplyMessage(messageItem));
				}
			}
		}
	}

	/**
	 * Plain substring test for the key emojiInfo; a null argument throws NullPointerException, and
	 * the callers here evaluate it only after emojiLastSeq > 0.
	 */
	private boolean hasReplyEmoji(String replyEmoji) {
		return replyEmoji.contains("emojiInfo");
	}

	/**
	 * Fills an image row: side, progress rings, long-image tag, avatar, time, listeners,
	 * multi-choice and finally the image. Both rings are set to 0 and hidden at the start so a
	 * recycled holder does not show an earlier transfer.
	 */
	private void dealImgView(final ChatImageHolder imgHolder, final MessageItem item,
							 boolean displayLeft, boolean showDate, int position,
							 int bgResourceId) {
		imgHolder.rowFrom.setVisibility(displayLeft ? View.VISIBLE : View.GONE);
		imgHolder.rowTo.setVisibility(displayLeft ? View.GONE : View.VISIBLE);
		imgHolder.rowReplyTo.setVisibility(View.GONE);
		imgHolder.rowReplyFrom.setVisibility(View.GONE);
		imgHolder.progressViewFrom.setProgress(0);
		imgHolder.progressViewFrom.setVisibility(View.GONE);
		imgHolder.progressViewTo.setProgress(0);
		imgHolder.progressViewTo.setVisibility(View.GONE);

		FileMessageEntity fileMessageEntity = dealFileMessage(item.getMsgBody());
		// Long images, judged from the body's size string by isLongImage, get a tag on the visible
		// side only.
		boolean largImg = isLongImage(fileMessageEntity);
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(item.getFromToLong());
		if (displayLeft) {
			imgHolder.largeImgTagFrom.setVisibility(largImg ? View.VISIBLE : View.GONE);
		} else {
			imgHolder.largeImgTagTo.setVisibility(largImg ? View.VISIBLE : View.GONE);
		}
		// When emoji replies exist the image takes the side's text bubble instead of bgResourceId.
		boolean hasReplyForwardEmojiMsg = item.getEmojiLastSeq() > 0 && MessageHelper.hasReplyEmoji(item.getEmojiBody());
		if (displayLeft) {
			int imgBackgroundResId = hasReplyForwardEmojiMsg ? R.drawable.chat_from_text_message_background : bgResourceId;

			chatUserConfig = ContactHelper.avatarImageRes(mContext,
					item, isMergeMessageHistory);
			imgHolder.avatarViewFrom.setTextAvatar(new AvatarView.Config(chatUserConfig, ContactHelper.avatarURL(mContext, account)));
			imgHolder.avatarViewFrom.setOnLongClickListener(
					new OnAvatarLongClickImpl(item.getFromToLong(), item));
			imgHolder.avatarViewFrom
					.setOnClickListener(
							new onChatAvatarClickImpl(item.getFromToLong()));
			imgHolder.tvUsernameFrom.setText(chatUsername(item, !isMergeMessageHistory && !isSearchMessageDetail));
			imgHolder.tvUsernameFrom.setVisibility(isChatGroup() ? View.VISIBLE : View.GONE);
			imgHolder.tvTimeFrom.setText(ChatTimeUtils.formatMessageTime(mContext, item.getTime()));

			imgHolder.rowMessageFrom.setBackgroundResource(imgBackgroundResId);
			imgHolder.rowMessageFrom.setOnLongClickListener(new OnMessageLongClickImpl(
					imgHolder.rowMessageFrom, position, item.getMsgBody()));
			imgHolder.imageViewFrom.setOnLongClickListener(new OnMessageLongClickImpl(
					imgHolder.imageViewFrom, position, item.getMsgBody()));
			imgHolder.tvReplyFrom.setOnLongClickListener(new OnMessageLongClickImpl(
					imgHolder.rowMessageFrom, position, item.getMsgBody()));

			// Left images show the ring only while the task state is 1.
			imgHolder.progressViewFrom.setVisibility(View.VISIBLE);
			if (item.getTaskState() == 1) {
				imgHolder.progressViewFrom.setVisibility(View.VISIBLE);
				imgHolder.progressViewFrom.setProgress(item.getFileProgress());
			} else {
				imgHolder.progressViewFrom.setVisibility(View.GONE);
			}

			imgHolder.imageViewFrom.setOnClickListener(
					new onImageClickImpl(item, fileMessageEntity));
		} else {
			int imgBackgroundResId = hasReplyForwardEmojiMsg ? R.drawable.chat_to_text_message_background : bgResourceId;

			if (1 == sCurrentAccount) {
				meConfig = ContactHelper
						.avatarImageRes(mContext,
								item, isMergeMessageHistory || isSearchMessageDetail);
			}
			if (meConfig != null) {
				imgHolder.avatarViewTo.setTextAvatar(new AvatarView.Config(meConfig, ContactHelper.avatarURL(mContext, account)));
			}
			imgHolder.tvUsernameTo.setVisibility(View.GONE);
			imgHolder.tvTimeTo.setText(ChatTimeUtils.formatMessageTime(mContext, item.getTime()));

			imgHolder.rowMessageTo.setBackgroundResource(imgBackgroundResId);
			imgHolder.avatarViewTo
					.setOnClickListener(
							new onChatAvatarClickImpl(ChatManager.newInstance().getUserId()));
			imgHolder.rowMessageTo.setOnLongClickListener(new OnMessageLongClickImpl(
					imgHolder.rowMessageTo, position, item.getMsgBody()));
			imgHolder.imageViewTo.setOnLongClickListener(new OnMessageLongClickImpl(
					imgHolder.imageViewTo, position, item.getMsgBody()));

			imgHolder.tvReplyTo.setOnLongClickListener(new OnMessageLongClickImpl(
					imgHolder.rowMessageTo, position, item.getMsgBody()));

			// The failure icon appears only for uploads in task state 2; its click handler,
			// operation 1, is attached in every case.
			if (item.isUpload()) {
				imgHolder.ivFail.setVisibility(item.getTaskState() == 2 ? View.VISIBLE : View.GONE);
			} else {
				imgHolder.ivFail.setVisibility(View.GONE);
			}

			imgHolder.ivFail.setOnClickListener(
					new OnFileOperateImpl(1, position, item));

			if (item.getTaskState() == 1) {
				imgHolder.progressViewTo.setVisibility(View.VISIBLE);
				imgHolder.progressViewTo.setProgress(item.getFileProgress());
			} else {
				imgHolder.progressViewTo.setVisibility(View.GONE);
			}

			imgHolder.imageViewTo.setOnClickListener(
					new onImageClickImpl(item, fileMessageEntity));
		}

		imgHolder.tvMessageDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
		imgHolder.tvMessageDate.setText(ChatTimeUtils.formatChatMessageDate(mContext, item.getTime()));

		imgHolder.ibCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
		imgHolder.ibCheckBox.setImageResource(imageCheckRes(item));

		imgHolder.contentView.setOnClickListener(new OnMultiChoiceClickImpl(item));
		imgHolder.ibCheckBox.setOnClickListener(new OnMultiChoiceClickImpl(item));

		// Bounds are re-read from resources just before loadImage, which reads them for sizing.
		mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);
		mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);
		loadImage(displayLeft ? imgHolder.imageViewFrom : imgHolder.imageViewTo, item, fileMessageEntity);
	}

	/**
	 * Fills a file row: name, size and icon on both halves, then the button label, progress bars
	 * and click operation from task state and local file. Operation 2 goes with the open label, 3
	 * with cancel, and 1 with download, re-download or re-upload.
	 */
	private void dealFileView(final ChatHolder textHolder, final MessageItem messageItem, int position) {
		FileMessageEntity attachment = dealFileMessage(messageItem.getMsgBody());
		textHolder.tvFileNameFrom.setText(attachment.getFileName());
		textHolder.tvFileSizeFrom.setText(FileUtil.formatFileSize(attachment.getFilesize()));

		String fileName = attachment.getFileName();
		String fileSize = FileUtil.formatFileSize(attachment.getFilesize());
		String filePath = messageItem.getFilePath();
		textHolder.tvFileNameTo.setText(fileName);
		textHolder.tvFileSizeTo.setText(fileSize);
		textHolder.tvFileNameFrom.setText(fileName);
		textHolder.tvFileSizeFrom.setText(fileSize);
		textHolder.ivFileFrom.setImageResource(FileUtil.getFileIcon(fileName));
		textHolder.ivFileTo.setImageResource(FileUtil.getFileIcon(fileName));
		boolean uploaded = messageItem.isUpload();
		// The failure icon starts operation 1, the same operation as the retry buttons below.
		textHolder.ivFail.setOnClickListener(new OnFileOperateImpl(1, position, messageItem));

		// a finished task with a local file can be opened, otherwise it can be downloaded again
		boolean canDownload = false;
		// Task state 0 with a non-empty path is the only way to open or download again. canOpen
		// also needs the path to be an existing regular file; when it is gone only canDownload
		// holds. Example: state 0, path set, file deleted gives the download labels with operation
		// 1.
		boolean canOpen = false;
		if (messageItem.getTaskState() == 0 && !TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			canOpen = file.isFile() && file.length() >= 0;
			canDownload = true;
		}

		if (canOpen) {
			textHolder.btnOpenFileTo.setText(R.string.chat_open_file);
			textHolder.btnOpenFileFrom.setText(R.string.chat_open_file);
			textHolder.fileProgressBarTo.setVisibility(View.GONE);
			textHolder.fileProgressBarFrom.setVisibility(View.GONE);

			OnFileOperateImpl listener = new OnFileOperateImpl(2, position, messageItem);
			textHolder.btnOpenFileTo.setOnClickListener(listener);
			textHolder.btnOpenFileFrom.setOnClickListener(listener);
			textHolder.rowFileTo.setOnClickListener(listener);
			textHolder.rowFileFrom.setOnClickListener(listener);
		} else if (canDownload) {
			// The halves use different labels here: the right button says download, the left says
			// re-download.
			textHolder.btnOpenFileTo.setText(R.string.chat_down_file);
			textHolder.btnOpenFileFrom.setText(com.cynonex.ucm.R.string.message_file_re_download);
			textHolder.fileProgressBarTo.setVisibility(View.GONE);
			textHolder.fileProgressBarFrom.setVisibility(View.GONE);

			OnFileOperateImpl listener = new OnFileOperateImpl(1, position, messageItem);
			textHolder.btnOpenFileTo.setOnClickListener(listener);
			textHolder.btnOpenFileFrom.setOnClickListener(listener);
			textHolder.rowFileTo.setOnClickListener(listener);
			textHolder.rowFileFrom.setOnClickListener(listener);
		} else {
			// State 1 shows progress and cancel; row clicks are removed so tapping the file body
			// does nothing during a transfer.
			if (messageItem.getTaskState() == 1) {
				textHolder.btnOpenFileTo.setText(com.cynonex.ucm.R.string.message_file_cancel);
				textHolder.btnOpenFileFrom.setText(com.cynonex.ucm.R.string.message_file_cancel);
				textHolder.fileProgressBarTo.setVisibility(View.VISIBLE);
				textHolder.fileProgressBarFrom.setVisibility(View.VISIBLE);

				textHolder.fileProgressBarTo.setProgress(messageItem.getFileProgress());
				textHolder.fileProgressBarFrom.setProgress(messageItem.getFileProgress());

				OnFileOperateImpl listener = new OnFileOperateImpl(3, position, messageItem);
				textHolder.btnOpenFileTo.setOnClickListener(listener);
				textHolder.btnOpenFileFrom.setOnClickListener(listener);

				textHolder.rowFileTo.setOnClickListener(null);
				textHolder.rowFileFrom.setOnClickListener(null);
			} else if (messageItem.getTaskState() == 2) {
				// State 2: the right button offers re-upload for uploads and download otherwise;
				// both halves use operation 1 and the whole row retries too.
				textHolder.btnOpenFileTo.setText(uploaded ? com.cynonex.ucm.R.string.message_file_re_upload : R.string.chat_down_file);
				textHolder.btnOpenFileFrom.setText(com.cynonex.ucm.R.string.message_file_re_download);
				textHolder.fileProgressBarFrom.setVisibility(View.GONE);
				textHolder.fileProgressBarTo.setVisibility(View.GONE);

				OnFileOperateImpl listener = new OnFileOperateImpl(1, position, messageItem);
				textHolder.btnOpenFileTo.setOnClickListener(listener);
				textHolder.btnOpenFileFrom.setOnClickListener(listener);

				textHolder.rowFileTo.setOnClickListener(listener);
				textHolder.rowFileFrom.setOnClickListener(listener);
			} else {
				// Every other case, such as an empty path in state 0 or a state other than 0, 1
				// and 2, falls back to plain download with operation 1.
				textHolder.fileProgressBarTo.setVisibility(View.GONE);
				textHolder.fileProgressBarFrom.setVisibility(View.GONE);
				textHolder.btnOpenFileTo.setText(R.string.chat_down_file);
				textHolder.btnOpenFileFrom.setText(R.string.chat_down_file);
				OnFileOperateImpl listener = new OnFileOperateImpl(1, position, messageItem);
				textHolder.btnOpenFileTo.setOnClickListener(listener);
				textHolder.btnOpenFileFrom.setOnClickListener(listener);

				textHolder.rowFileTo.setOnClickListener(listener);
				textHolder.rowFileFrom.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Picks the image source, computes the view size and loads it with Glide. A local file wins
	 * over the small-image URL when the path is a non-empty regular file.
	 */
	private void loadImage(final ImageView iv, MessageItem item, FileMessageEntity body) {
		String path = "";
		boolean fromLocal = false;
		if (TextUtils.isEmpty(item.getFilePath())) {
			path = item.getSmallImageUrl();
		} else {
			// A path that exists but is empty (length 0) or is a directory also falls back to the
			// small-image URL.
			File file = new File(item.getFilePath());
			if (file.isFile() && file.length() > 0) {
				path = item.getFilePath();
				fromLocal = true;
			} else {
				path = item.getSmallImageUrl();
			}
		}

		L.d_debug(TAG, "pathOrUrl: %s", path);
		// In merged history the item's own path is dropped: the image comes from the IMFile record
		// for the body's file id when that file exists and is non-empty, otherwise from the
		// preview URL built by getSmallImagePath.
		if (isMergeMessageHistory) {
			IMFile imFile = IMDBCommon.getFileByFileId(mContext, body.getFileId());
			L.d_debug(TAG, " merge message file: %s", imFile == null ? "" : imFile.toString());
			if (imFile != null && !TextUtils.isEmpty(imFile.getFilePath())) {
				File file = new File(imFile.getFilePath());

				if (file.exists() && file.length() > 0) {
					path = imFile.getFilePath();
					fromLocal = true;
				} else {
					path = "";
				}
			} else {
				path = "";
			}
			// An empty path here means no local copy, so a server preview URL is built; that URL
			// is itself empty when no IM info exists for the account.
			if (TextUtils.isEmpty(path)) { // no local copy, load the preview from the server
				path = getSmallImagePath(sCurrentAccount, body.getFileId(), item);
				fromLocal = false;
			}
		}

		// Three sizes feed the box: the body's preview size and full size (defaults when
		// unparsable) and the dimensions ChatHelper reads for path; a null result selects the
		// body-based branch.
		int[] reqImgWH = getImageSize(body.getPreviewSize());
		int[] oriImgWH = getImageSize(body.getSize());
		int[] localImgWH = ChatHelper.getImageSize(mContext, path);

		int reqWidth = reqImgWH[0];
		int reqHeight = reqImgWH[1];
		// Body-based sizing. A full size more than four times taller than wide is shown as a long
		// image at mMinWidth by mMaxLongImgHeight; otherwise the preview's longer side is fitted
		// to the maximum box.
		if (localImgWH == null) {
			boolean maybeLongImg = oriImgWH[1] > oriImgWH[0] * 4;
			if (maybeLongImg) {
				reqWidth = mMinWidth;
				reqHeight = mMaxLongImgHeight;
			} else {
				// Strictly wider previews fit to mMaxImageWidth, unless preview and full size are
				// both narrower than it, when the full size is used as is. Example with
				// mMaxImageWidth 600: preview 400x200 with full 4000x2000 gives 600x300, while
				// preview 400x200 with full 500x250 gives 500x250.
				if (reqImgWH[0] > reqImgWH[1]) {
					reqWidth = mMaxImageWidth;
					if (reqImgWH[0] < reqWidth && oriImgWH[0] < reqWidth) {
						reqHeight = oriImgWH[1];
						reqWidth = oriImgWH[0];
					} else {
						reqHeight = (int) (reqImgWH[1] * (reqWidth * 1.0f / reqImgWH[0]));
					}
				} else {
					// Taller or square previews fit to mMaxImageHeight the same way. Unparsable
					// sizes default to a square margin_200 box and therefore take this branch.
					reqHeight = mMaxImageHeight;
					if (reqImgWH[1] < reqHeight && oriImgWH[1] < reqHeight) {
						reqHeight = oriImgWH[1];
						reqWidth = oriImgWH[0];
					} else {
						reqWidth = (int) (reqImgWH[0] * (reqHeight * 1.0f / reqImgWH[1]));
					}
				}
			}
		} else {
			// Local sizing uses the decoded dimensions and only scales down. Example with
			// mMaxImageWidth 600: 3000x1000 becomes 600x200, while 400x300 stays 400x300.
			reqWidth = localImgWH[0];
			reqHeight = localImgWH[1];
			// Height above four times width counts as long; exactly four times does not. Example:
			// 100x401 is long, 100x400 is not.
			boolean isLongPic = reqHeight > reqWidth * 4;
			if (isLongPic) {
				reqWidth = mMinWidth;
				reqHeight = mMaxLongImgHeight;
			} else {
				if (reqWidth > reqHeight) {
					if (reqWidth > mMaxImageWidth) {
						reqHeight = (int) (reqHeight * (mMaxImageWidth * 1.0f / reqWidth));
						reqWidth = mMaxImageWidth;
					}
				} else {
					if (reqHeight > mMaxImageHeight) {
						reqWidth = (int) (reqWidth * (mMaxImageHeight * 1.0f / reqHeight));
						reqHeight = mMaxImageHeight;
					}
				}
			}
		}

		// Final clamp: neither side goes below the minimums, which can change the aspect ratio of
		// thin results. Example: 600x60 with mMinHeight 120 becomes 600x120.
		reqWidth = Math.max(mMinWidth, reqWidth);
		reqHeight = Math.max(mMinHeight, reqHeight);

		// The ImageView's existing layout params are resized in place, so the view needs params
		// already, as inflated views have.
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		layoutParams.width = reqWidth;
		layoutParams.height = reqHeight;

		iv.setLayoutParams(layoutParams);

		// Rounded 9dp corners plus override to the computed box make Glide decode at the displayed
		// size; DiskCacheStrategy.ALL caches both the source and the transformed result.
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(
				Common.dip2px(mContext, 9f)));
		L.d_debug(TAG, "final path: %s", fromLocal ? path : "<remote>");
		// Local files load from the path string; remote paths are wrapped in CacheUrlUtils, so
		// Glide receives that object as its model instead of a plain string.
		Glide.with(iv.getContext()).load(fromLocal ? path : new CacheUrlUtils(path))
				.apply(options)
				.override(reqWidth, reqHeight)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(com.cynonex.ucm.R.drawable.chat_imag_loading_background_shape)
				.error(R.mipmap.image_load_failure_icon)
				.into(iv);
	}

	/**
	 * Builds the preview download URL for a file from the account's IM info: the https host, path
	 * gsim/files/download, the account token, the originating session and forwarded message seq,
	 * and preview=1. Returns an empty string when no IM info exists for the account.
	 */
	public String getSmallImagePath(int account, long fileId,
			MessageItem messageItem) {
		IMInfoEntity imInfoEntity = MessageManager.instance(mContext)
				.getInfo(account);
		if (imInfoEntity == null) {
			return "";
		}

		// OkHttp's builder percent-encodes query values, so a token containing reserved characters
		// is sent intact.
		HttpUrl.Builder builder = HttpUrl
				.parse("https://" + imInfoEntity.getHttpsAddr())
				.newBuilder()
				.addPathSegments(
						"gsim/files/download"
				)
				.addQueryParameter("token", imInfoEntity.getToken())
				.addQueryParameter("tid", 1234567890 + "")
				.addQueryParameter("sessionId", originSessionId + "")
				.addQueryParameter("fileId", fileId + "")
				.addQueryParameter("preview", "1")
				.addQueryParameter("seq", String.valueOf(originFwdMsg));
		return builder.build().toString();
	}

	/**
	 * Parses an image size string.
	 *
	 * @param previewSize size in the form "widthxheight", e.g. 1024x1024
	 * @return width and height, or the default size if the string cannot be parsed
	 */
	private int[] getImageSize(String previewSize) {
		// Defaults are margin_200 on both sides, in pixels, returned when the string is empty or
		// does not match. Example: "1024x768" gives {1024, 768}; "1024*768" or null gives the
		// defaults.
		int width = (int) mContext.getResources().getDimension(R.dimen.margin_200);
		int height = (int) mContext.getResources().getDimension(R.dimen.margin_200);
		try {
			if (!TextUtils.isEmpty(previewSize)) {
				if (pattern.matcher(previewSize).matches()) {
					String[] xy = previewSize.split("x");
					// Parsing happens in order, so if only the height overflows int, as in
					// "100x99999999999", width is already 100 while height keeps its default; the
					// exception is logged and not rethrown.
					width = Integer.parseInt(xy[0]);
					height = Integer.parseInt(xy[1]);
				}
			}
		} catch (Exception e) {
			L.e(TAG, "getImageSize Exception: %s", e.toString());
		}
		return new int[]{width, height};
	}

	/**
	 * <p>Whether the image is a long image (width at most a quarter of the height).</p>
	 *
	 * @param entity
	 * @return
	 */
	private boolean isLongImage(FileMessageEntity entity) {
		// Needs both previewSize and size to be non-empty but judges only size. Both sides go
		// through dip2px, so apart from rounding the ratio is the raw one. Example: "300x1200" has
		// ratio 0.25 and is long; "300x1100" at about 0.27 is not.
		String previewSize = entity.getPreviewSize();
		String size = entity.getSize();
		try {
			if (TextUtils.isEmpty(previewSize) || TextUtils.isEmpty(size)) {
				return false;
			}
			if (pattern.matcher(size).matches()) {
				String[] xy = size.split("x");
				int w = Common.dip2px(mContext, Integer.parseInt(xy[0]));
				int h = Common.dip2px(mContext, Integer.parseInt(xy[1]));
				return (h > w && (float)w/h <= 0.25f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Renders a merged-forward card from the JSON body: a title from getMergeMessageTitle and a
	 * summary with one "name: content" line per forwarded item. Text items go through
	 * matchMessage, file items show the file label plus name and image items the photo label;
	 * other types add no text but still get a separator, leaving a blank line. Title and layout
	 * open the history on click and show the message menu on long-press.
	 */
	private void mergeMessage(final ChatHolder textHolder,
							  final MessageItem messageItem, boolean displayleft, int position) {

		// Only the side's merge layout is shown and the other hidden, so a recycled holder does
		// not show both.
		textHolder.textMergeFromLayout.setVisibility(displayleft ? View.VISIBLE : View.GONE);
		textHolder.textMergeToLayout.setVisibility(!displayleft ? View.VISIBLE : View.GONE);
		try {
			// A body that is not valid JSON is logged, and the layout keeps the visibility set
			// above with whatever text it had before.
			JSONObject dataJson = new JSONObject(messageItem.getMsgBody());
			String fromPeer = dataJson.optString("from", "0");
			String title = dataJson.optString("title", "");
			JSONArray msgArray = dataJson.optJSONArray("msgList");
			// Without a msgList array nothing else is set, including the title and listeners.
			if (msgArray != null) {
				// Gson maps each array element to a MessageItem; a null result leaves the summary
				// empty while the title is still set.
				List<MessageItem> messageItemList =
						GsonUtil.fromJson(msgArray.toString(), new TypeToken<ArrayList<MessageItem>>() {
						}.getType());
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				if (messageItemList != null) {
					for (int i = 0; i < messageItemList.size(); i++) {
						MessageItem item = messageItemList.get(i);
						int messageType = item.getMsgType();
						if (messageType == 1) {
							ssb.append(item.getName()).append(": ")
									.append(matchMessage(item.getMsgBody(), true));
						} else if (messageType == 2) {
							FileMessageEntity file = dealFileMessage(item.getMsgBody());
							ssb.append(item.getName()).append(": ");
							ssb.append(mContext.getString(R.string.chat_message_type_file));
							ssb.append(file.getFileName());
						} else if (messageType == 3) {
							ssb.append(item.getName()).append(": ");
							ssb.append(mContext.getString(R.string.chat_message_type_photo));
						}
						if (i < messageItemList.size() - 1) {
							ssb.append("\n");
						}
					}
				}
				String mergeTitle = getMergeMessageTitle(title);
				if (displayleft) {
					textHolder.textMergeFromTv.setText(ssb);
					textHolder.textMergeFromTitleTv.setText(mergeTitle);

					textHolder.textMergeFromTitleTv.setOnClickListener(new OnItemClickImpl(position));
					textHolder.textMergeFromTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, messageItem.getMsgBody()));

					textHolder.textMergeFromLayout.setOnClickListener(new OnItemClickImpl(position));
					textHolder.textMergeFromLayout.setOnLongClickListener(new OnMessageLongClickImpl(position, messageItem.getMsgBody()));
				} else {
					textHolder.textMergeToTv.setText(ssb);
					textHolder.textMergeToTitleTv.setText(mergeTitle);

					textHolder.textMergeToTitleTv.setOnClickListener(new OnItemClickImpl(position));
					textHolder.textMergeToTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, messageItem.getMsgBody()));

					textHolder.textMergeToLayout.setOnClickListener(new OnItemClickImpl(position));
					textHolder.textMergeToLayout.setOnLongClickListener(new OnMessageLongClickImpl(position, messageItem.getMsgBody()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initCommonView() {

	}

	/**
	 * Keeps the RecyclerView so the selection helper can attach to it and onShowOptionMenu can
	 * find the holder at mInSelectingPos.
	 */
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mRecyclerView = recyclerView;
	}

	/**
	 * Clearing the reference makes later selection callbacks return early.
	 */
	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		mRecyclerView = null;
	}

	/**
	 * Ends a selection: forgets the position and calls destroy on the helper.
	 */
	public void onOptionMenuDismiss() {
		if (mHelper != null) {
			mInSelectingPos = -1;
			mHelper.destroy();
		}
	}

	/**
	 * Called by the helper when its option menu should appear. It returns quietly unless the
	 * selected position is still in range, the adapter is attached, a listener exists and the
	 * position has a bound ChatHolder; then it forwards a long-click anchored on whichever bubble
	 * half is on screen.
	 */
	@Override
	public void onShowOptionMenu() {
		if (mInSelectingPos < 0 || mInSelectingPos >= mData.size()) {
			return;
		}

		if (mRecyclerView == null) {
			return;
		}

		if (onChatMessageLongClickListener == null) {
			return;
		}

		MessageItem item = mData.get(mInSelectingPos);
		RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mInSelectingPos);
		if (holder == null) {
			return;
		}

		if (!(holder instanceof ChatHolder)) {
			return;
		}

		ChatHolder chatHolder = (ChatHolder) holder;
		// isShown is true only when the view and all its ancestors are visible, so a left row has
		// rowMessageTo hidden and the left bubble becomes the anchor.
		View v = chatHolder.rowMessageTo.isShown() ? chatHolder.rowMessageTo : chatHolder.rowMessageFrom;
		onChatMessageLongClickListener.onMessageLongClick(v, mInSelectingPos, item.getMsgBody());
	}

	/**
	 * This and the next two helper callbacks are forwarded to the long-click listener when one is
	 * set and dropped otherwise.
	 */
	@Override
	public void onHideChangedOptionMenu(boolean isScrollParent) {
		if (onChatMessageLongClickListener != null) {
			onChatMessageLongClickListener.onMessageHideMenu(isScrollParent);
		}
	}

	@Override
	public void onSelectChanged(boolean selectPositived, String holdContent) {
		if (onChatMessageLongClickListener != null) {
			onChatMessageLongClickListener.onSelectChanged(selectPositived, holdContent);
		}
	}

	@Override
	public void onDismissOptionMenu() {
		if (onChatMessageLongClickListener != null) {
			onChatMessageLongClickListener.onMessageDismissMenu();
		}
	}

	/**
	 * False when no helper exists; otherwise the helper reports whether a selection is active.
	 */
	public boolean isInSelecting() {
		if (mHelper == null) {
			return false;
		}

		return mHelper.isInSelecting();
	}

	/**
	 * Returns the selected text and dismisses the selection, or an empty string when no helper
	 * exists.
	 */
	public String copyAndDismiss(){
		if(mHelper == null) return "";
		return mHelper.getSelectionContentAndDismiss();
	}

	/**
	 * Long-click handler that starts text selection on one SelectableTextView. The position is
	 * captured at bind time and indexes mData, so it relies on the row having been rebound after
	 * any insertions or removals above it.
	 */
	protected class OnSelectableTextViewLongClickImpl implements View.OnLongClickListener {
		public int position;
		public SelectableTextView child;

		public OnSelectableTextViewLongClickImpl(SelectableTextView child, int position) {
			this.position = position;
			this.child = child;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so nothing else reacts to it in these modes.
			if (isMergeMessageHistory || isSearchMessageDetail) {
				/*
				Text selection is disabled in merged history and search results.
				 */
				return true;
			}
			MessageItem item = mData.get(position);
			// Merge messages skip selection and open the regular message menu; with no listener
			// set they fall through to selection.
			if (5 == item.getMsgType() && onChatMessageLongClickListener != null) {
				onChatMessageLongClickListener.onMessageLongClick(v, position, item.getMsgBody());
				return true;
			}
			// The position is recorded and the helper reset and pointed at the view first;
			// startShow is posted so it runs on a later pass of the UI thread's queue, after this
			// touch event has been handled.
			mInSelectingPos = position;
			mHelper.clearInfo();
			mHelper.setAttachView(mRecyclerView);
			mHelper.updateTextView(child);
			child.post(mHelper::startShow);
			return true;
		}
	}

	/**
	 * Divider row holder with only its message text view.
	 */
	static
	class ChatDividerHolder extends RecyclerView.ViewHolder {

		TextView tvMessage;

		public ChatDividerHolder(@NonNull View v) {
			super(v);
			tvMessage = v.findViewById(R.id.tv_message);
		}
	}

	/**
	 * Spacer holder; its View is created in code, so there is nothing to look up.
	 */
	static
	class ChatLastHolder extends RecyclerView.ViewHolder {

		public ChatLastHolder(@NonNull View itemView) {
			super(itemView);
		}
	}

	/**
	 * Holder with an image view and a received-message container, looked up by the same IDs the
	 * image layout uses.
	 */
	static
	class ChatFileHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		View rowMessageFrom;

		public ChatFileHolder(View v) {
			super(v);
			imageView = v.findViewById(R.id.chat_item_iv_from);
			rowMessageFrom = v.findViewById(R.id.layout_received);
		}
	}

	/**
	 * Views of the meeting card, cast from findViewById; casting a null result succeeds, so a
	 * layout without one of these IDs surfaces only when the field is used.
	 */
	static
	class ChatAssistantHolder extends RecyclerView.ViewHolder {

		ConstraintLayout assistantLy;

		TextView assistantTv,assistantTitle,assistantDescription,assistantTime,assistantRoomNum,assistantPW;
		TextView assistantHost,assistantDetailBtn,assistantJoinBtn;
		TextView itemTime,itemDate;
		LinearLayout btnLy;
		LinearLayout titleLy;
		TextView assistantPrefixTv;
		ImageView pwdTagView;

		public ChatAssistantHolder(View v) {
			super(v);
			assistantLy = (ConstraintLayout) v.findViewById(R.id.assistant_ly);
			assistantTv = (TextView) v.findViewById(R.id.tv_avatar_assistant);
			assistantTitle = (TextView) v.findViewById(R.id.assistant_title_tv);
			assistantDescription = (TextView) v.findViewById(R.id.assistant_description_tv);
			assistantTime = (TextView) v.findViewById(R.id.assistant_time_tv);
			assistantRoomNum = (TextView) v.findViewById(R.id.meeting_room_number_tv);
			assistantPW = (TextView) v.findViewById(R.id.password_number_tv);
			pwdTagView = (ImageView) v.findViewById(R.id.iv_meeting_pwd_tag);
			assistantHost = (TextView) v.findViewById(R.id.host_name_tv);
			assistantDetailBtn = (TextView) v.findViewById(R.id.assistant_details_tv);
			assistantJoinBtn = (TextView) v.findViewById(R.id.assistant_join_tv);
			itemTime = (TextView) v.findViewById(R.id.time_tv);
			itemDate = (TextView) v.findViewById(R.id.tv_message_date);
			btnLy = (LinearLayout) v.findViewById(R.id.control_btn_ly);
			titleLy = (LinearLayout) v.findViewById(R.id.assistant_top_lg);
		}
	}

	/**
	 * Image row holder with mirrored from/to views; its reply and status IDs match those of
	 * ChatHolder, so the reply helpers find corresponding fields on both holders.
	 */
	static
	class ChatImageHolder extends RecyclerView.ViewHolder {

		View rowFrom;
		View rowTo;
		ImageView imageViewFrom;
		ImageView imageViewTo;
		View rowMessageFrom;
		View rowMessageTo;

		TextView tvMessageDate;

		AvatarView avatarViewFrom;
		AvatarView avatarViewTo;
		TextView tvUsernameFrom;
		TextView tvUsernameTo;
		TextView tvTimeFrom;
		TextView tvTimeTo;

		ImageView ivFail;

		View rowReplyFrom;
		View rowReplyFromFast;
		View rowReplyFromText;
		View rowReplyTo;
		TextView tvReplyFrom;
		TextView tvReplyTo;
		TextView btnReplyFrom;
		View markReplyFrom;
		View markReplyTo;

		ImageButton ibCheckBox;
		View contentView;

		CircleProgressView progressViewFrom, progressViewTo;
		AvatarStatusView statusFromView;
		AvatarStatusView statusToView;

		ImageView largeImgTagTo;
		ImageView largeImgTagFrom;

		TextView imageEmojiReplyFromTv;
		TextView imageEmojiReplyToTv;
		TextView imageReplyEmojiReplyFromTv;
		TextView imageReplyEmojiReplyToTv;

		public ChatImageHolder(@NonNull View v) {
			super(v);
			rowFrom = v.findViewById(R.id.layout_from);
			rowTo = v.findViewById(R.id.layout_to);
			imageViewFrom = v.findViewById(R.id.chat_item_iv_from);
			imageViewTo = v.findViewById(R.id.chat_item_iv_to);
			rowMessageFrom = v.findViewById(R.id.layout_received);
			rowMessageTo = v.findViewById(R.id.layout_to_message);
			tvMessageDate = v.findViewById(R.id.tv_message_date);

			avatarViewFrom = v.findViewById(R.id.tv_avatar_from);
			avatarViewTo = v.findViewById(R.id.tv_avatar_to);
			tvUsernameFrom = v.findViewById(R.id.tv_username_from);
			tvUsernameTo = v.findViewById(R.id.tv_username_to);
			tvTimeFrom = v.findViewById(R.id.tv_time_from);
			tvTimeTo = v.findViewById(R.id.tv_time_to);
			ivFail = v.findViewById(R.id.iv_message_fail);

			rowReplyFrom = v.findViewById(R.id.layout_received_reply);
			rowReplyFromFast = v.findViewById(R.id.layout_received_reply_fast);
			rowReplyFromText = v.findViewById(R.id.layout_received_reply_text);
			rowReplyTo = v.findViewById(R.id.layout_send_reply);

			tvReplyFrom = v.findViewById(R.id.tv_reply_from);
			tvReplyTo = v.findViewById(R.id.tv_reply_send);
			btnReplyFrom = v.findViewById(R.id.btn_reply_from);
			markReplyFrom = v.findViewById(R.id.iv_reply_mark_from);
			markReplyTo = v.findViewById(R.id.iv_reply_mark_to);

			ibCheckBox = v.findViewById(R.id.ib_check_box);
			contentView = v.findViewById(R.id.layout_message_content);

			progressViewFrom = v.findViewById(R.id.circle_progress_image_from);
			progressViewTo = v.findViewById(R.id.circle_progress_image_to);
			statusFromView = v.findViewById(R.id.iv_status_from);
			statusToView = v.findViewById(R.id.iv_status_to);
			largeImgTagTo = v.findViewById(R.id.large_img_tag_to);
			largeImgTagFrom = v.findViewById(R.id.large_img_tag_from);

			imageEmojiReplyFromTv = v.findViewById(R.id.emoji_reply_tv_from);
			imageEmojiReplyToTv = v.findViewById(R.id.emoji_reply_tv_to);
			imageReplyEmojiReplyFromTv = v.findViewById(R.id.emoji_reply_reply_tv_from);
			imageReplyEmojiReplyToTv = v.findViewById(R.id.emoji_reply_reply_tv_to);
		}
	}

	/**
	 * Shared holder for text, file, merge, notification and unknown messages; most views exist as
	 * from/to pairs and binding toggles which half is visible. Public, unlike the other holders.
	 */
	public static class ChatHolder extends RecyclerView.ViewHolder {

		View rowFrom;
		View rowTo;
		View rowFileFrom;
		View rowFileTo;
		View rowMessageTo;
		View rowMessageFrom;
		TextView tvMessageDate;

		AvatarView avatarViewFrom, avatarViewTo;
		TextView tvUsernameFrom, tvUsernameTo;
		TextView tvTimeFrom, tvTimeTo;
		/**
		 * Typed as SelectableTextView because the selection long-click handler and the helper's
		 * updateTextView take these views.
		 */
		SelectableTextView tvMessageFrom, tvMessageTo;
		ImageView ivFileFrom;

		TextView btnOpenFileFrom;
		TextView tvFileNameFrom;
		TextView tvFileSizeFrom;
		ImageView ivFileTo;
		View ivFileLineTo;

		TextView btnOpenFileTo;
		TextView tvFileNameTo;
		TextView tvFileSizeTo;
		View rowNotify;
		TextView tvMessageNotify;
		TextView tvTimeNotify;
		ImageView ivFail;
		ProgressBar sendProgressBar;

		HorizontalProgressView fileProgressBarFrom;
		ProgressBar fileProgressBarTo;

		ImageButton ibCheckBox;
		View contentView;

		View rowReplyFrom;
		View rowReplyFromFast;
		View rowReplyFromText;
		View rowReplyTo;
		SelectableTextView tvReplyFrom;
		SelectableTextView tvReplyTo;
		TextView btnReplyFrom;
		View markReplyFrom;
		View markReplyTo;

		ImageView replyImgFrom;
		ImageView replyImgTo;
		ImageView replyImgTagTo;
		ImageView replyImgTagFrom;
		/**
		 * These rings serve the quoted-image progress in dealImgReplyMsg and the type 1 payload
		 * refresh.
		 */
		CircleProgressView progressViewFrom, progressViewTo;
		AvatarStatusView statusFromView;
		AvatarStatusView statusToView;

		TextView textEmojiReplyFromTv;
		TextView textEmojiReplyToTv;
		TextView fileEmojiReplyFromTv;
		TextView fileEmojiReplyToTv;

		TextView replyEmojiReplyFromTv;
		TextView replyEmojiReplyToTv;

		View textMergeFromLayout;
		TextView textMergeFromTv;
		TextView textMergeFromTitleTv;
		View textMergeToLayout;
		TextView textMergeToTv;
		TextView textMergeToTitleTv;

		View textMessageLayoutFrom;
		View textMessageLayoutTo;

		/**
		 * Has the same name as RecyclerView.ViewHolder.itemView, hiding the inherited field inside
		 * this class; the constructor assigns it the same view.
		 */
		View itemView;
		public ChatHolder(@NonNull View itemView) {
			super(itemView);
			this.itemView = itemView;
			rowFrom = itemView.findViewById(R.id.layout_from);
			rowTo = itemView.findViewById(R.id.layout_to);
			rowFileFrom = itemView.findViewById(R.id.layout_file_from);
			rowFileTo = itemView.findViewById(R.id.layout_file_to);
			rowMessageTo = itemView.findViewById(R.id.layout_send);
			rowMessageFrom = itemView.findViewById(R.id.layout_received);
			tvMessageDate = itemView.findViewById(R.id.tv_message_date);

			avatarViewFrom = itemView.findViewById(R.id.tv_avatar_from);
			avatarViewTo = itemView.findViewById(R.id.tv_avatar_to);
			tvUsernameFrom = itemView.findViewById(R.id.tv_username_from);
			tvUsernameTo = itemView.findViewById(R.id.tv_username_to);
			tvTimeFrom = itemView.findViewById(R.id.tv_time_from);
			tvTimeTo = itemView.findViewById(R.id.tv_time_to);
			tvMessageFrom = itemView.findViewById(R.id.tv_text_message_from);
			tvMessageTo = itemView.findViewById(R.id.tv_text_message_to);
			ivFileFrom = itemView.findViewById(R.id.iv_file_from);

			btnOpenFileFrom = itemView.findViewById(R.id.btn_open_file_from);
			tvFileNameFrom = itemView.findViewById(R.id.tv_file_name_from);
			tvFileSizeFrom = itemView.findViewById(R.id.tv_file_size_from);
			ivFileTo = itemView.findViewById(R.id.iv_file_to);
			ivFileLineTo = itemView.findViewById(R.id.line_chat_file_button_to);

			btnOpenFileTo = itemView.findViewById(R.id.btn_open_file_to);
			tvFileNameTo = itemView.findViewById(R.id.tv_file_name_to);
			tvFileSizeTo = itemView.findViewById(R.id.tv_file_size_to);
			rowNotify = itemView.findViewById(R.id.layout_notify);
			tvMessageNotify = itemView.findViewById(R.id.tv_message_notify);
			tvTimeNotify = itemView.findViewById(R.id.tv_time_notify);
			ivFail = itemView.findViewById(R.id.iv_message_fail);
			sendProgressBar = itemView.findViewById(R.id.progressBar_sendText);
			fileProgressBarFrom = itemView.findViewById(R.id.progressbar_from);
			fileProgressBarTo = itemView.findViewById(R.id.progressbar_to);

			ibCheckBox = itemView.findViewById(R.id.ib_check_box);
			contentView = itemView.findViewById(R.id.layout_message_content);

			rowReplyFrom = itemView.findViewById(R.id.layout_received_reply);
			rowReplyFromFast = itemView.findViewById(R.id.layout_received_reply_fast);
			rowReplyFromText = itemView.findViewById(R.id.layout_received_reply_text);

			rowReplyTo = itemView.findViewById(R.id.layout_send_reply);

			tvReplyFrom = itemView.findViewById(R.id.tv_reply_from);
			tvReplyTo = itemView.findViewById(R.id.tv_reply_send);
			btnReplyFrom = itemView.findViewById(R.id.btn_reply_from);
			markReplyFrom = itemView.findViewById(R.id.iv_reply_mark_from);
			markReplyTo = itemView.findViewById(R.id.iv_reply_mark_to);

			replyImgFrom = itemView.findViewById(R.id.chat_reply_item_iv_from);
			replyImgTo = itemView.findViewById(R.id.chat_reply_item_iv_to);

			replyImgTagTo = itemView.findViewById(R.id.large_img_tag_to);
			replyImgTagFrom = itemView.findViewById(R.id.large_img_tag_from);

			progressViewFrom = itemView.findViewById(R.id.circle_progress_image_from);
			progressViewTo = itemView.findViewById(R.id.circle_progress_image_to);
			statusFromView = itemView.findViewById(R.id.iv_status_from);
			statusToView = itemView.findViewById(R.id.iv_status_to);

			textEmojiReplyFromTv = itemView.findViewById(R.id.tv_text_message_emoji_reply_from);
			textEmojiReplyToTv = itemView.findViewById(R.id.tv_text_message_emoji_reply_to);
			fileEmojiReplyFromTv = itemView.findViewById(R.id.tv_file_message_emoji_reply_from);
			fileEmojiReplyToTv = itemView.findViewById(R.id.tv_file_message_emoji_reply_to);

			replyEmojiReplyFromTv = itemView.findViewById(R.id.tv_text_message_reply_emoji_reply_from);
			replyEmojiReplyToTv = itemView.findViewById(R.id.tv_text_message_reply_emoji_reply_to);

			textMergeFromLayout = itemView.findViewById(R.id.layout_msg_merge_from);
			textMergeFromTv = itemView.findViewById(R.id.tv_msg_merge_from);
			textMergeFromTitleTv = itemView.findViewById(R.id.tv_msg_merge_from_title);
			textMergeToLayout = itemView.findViewById(R.id.layout_msg_merge_to);
			textMergeToTv = itemView.findViewById(R.id.tv_msg_merge_to);
			textMergeToTitleTv = itemView.findViewById(R.id.tv_msg_merge_to_title);

			textMessageLayoutFrom = itemView.findViewById(R.id.layout_text_from);
			textMessageLayoutTo = itemView.findViewById(R.id.layout_text_to);
		}

	}

}

/*
 * Shows the detail of a broadcast notice taken from a chat message item passed through the
 * arguments. onViewCreated binds the text views, reads the item, fills the views and then sets the
 * click handlers, in that order. The content shows the plugin data when it is present and the body
 * otherwise, and URLs in it become tappable spans. If the message or its broadcast entity is
 * missing, the dialog dismisses itself. A tap on the root or on cancel also closes it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.manager.LinkMovementClickMethod;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;

public class ChatNoticeDetailDialog extends BaseDialogFragment {

    public static final String TAG = "ChatNoticeDetailDialog";

    /**
     * The item goes into the arguments as a Serializable under "item", and setupArguments reads it
     * back.
     */
    public static ChatNoticeDetailDialog newInstance(HistoryMsg.MessageItem messageItem) {
        ChatNoticeDetailDialog dialog = new ChatNoticeDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item",messageItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    HistoryMsg.MessageItem mMessageItem;

    TextView mDialogTitleTv;
    TextView mNoticeTitleTv;
    TextView mNoticeAuthorTv;
    TextView mNoticeSummaryTv;
    TextView mNoticeContentTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_notice_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView and setupArguments must come before setupView, which writes into the text views
        // and reads mMessageItem.
        findView(view);
        setupArguments();
        setupView();
        setupViewClickListener(view);
    }

    private void findView(View view) {
        mDialogTitleTv = view.findViewById(R.id.tv_dialog_title);
        mNoticeTitleTv = view.findViewById(R.id.tv_notice_title);
        mNoticeAuthorTv = view.findViewById(R.id.tv_notice_author);
        mNoticeSummaryTv = view.findViewById(R.id.tv_notice_summary);
        mNoticeContentTv = view.findViewById(R.id.tv_notice_content);
    }

    private void setupArguments() {
        Bundle bundle = getArguments();
        // Relies on the arguments that newInstance sets; the bundle itself is not null-checked.
        mMessageItem = (HistoryMsg.MessageItem)bundle.getSerializable("item");
    }

    private void setupView() {
        // The two titles are made bold through the paint rather than through a typeface.
        mDialogTitleTv.getPaint().setFakeBoldText(true);
        mNoticeTitleTv.getPaint().setFakeBoldText(true);
        if(mMessageItem!= null) {
            BroadcastAssistantEntity broadcastAssistantEntity = MessageBodyUtil.getBroadcast(mMessageItem);
            if(broadcastAssistantEntity!= null) {
                mNoticeTitleTv.setText(broadcastAssistantEntity.getTitle());
                // The chat_notice_original format string is filled with the sender from the
                // broadcast entity.
                mNoticeAuthorTv.setText(String.format(getString(R.string.chat_notice_original),broadcastAssistantEntity.getFrom()));
                mNoticeSummaryTv.setText(broadcastAssistantEntity.getBody());
                String content = getContent(broadcastAssistantEntity);
                // The content is wrapped in a SpannableStringBuilder so matchURL can add URL spans
                // to it in place.
                SpannableStringBuilder contentSsb = new SpannableStringBuilder(content);
                MessageHelper.matchURL(getContext(), 0, contentSsb, TextSpannedFactory.newFactory().newTextURLStyle(0),false);
                mNoticeContentTv.setText(contentSsb);
                // The link movement method is needed for the URL spans to react to taps.
                mNoticeContentTv.setMovementMethod(LinkMovementClickMethod.getInstance());
            }else{
                // Dismisses during onViewCreated when the message cannot be read as a broadcast,
                // so an empty dialog is not left on screen.
                dismiss();
                L.w(TAG,"setupView: broadcast entity is null");
            }

        }else{
            L.w(TAG,"setupView: message is null");
            dismiss();
        }
    }

    /**
     * Example: empty or null plugin data returns the body; any non-empty plugin data is returned
     * instead of the body.
     */
    private String getContent(BroadcastAssistantEntity broadcastAssistantEntity) {
        return TextUtils.isEmpty(broadcastAssistantEntity.getPluginData())?broadcastAssistantEntity.getBody():broadcastAssistantEntity.getPluginData();
    }

    private void setupViewClickListener(View view){

        view.findViewById(R.id.root_layout).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is applied on every resume, not only the first time the dialog is shown.
        measureWindow(getContext());
    }
}

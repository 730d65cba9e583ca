/*
 * A confirmation dialog for deleting one chat window or all of them, optionally also leaving the
 * group. The arguments carry a session id and chat type: a session id of 0 or less means delete
 * all, and type 2 means group. updateView reads them and picks the texts and whether the exit
 * button shows. Each delete button dismisses the dialog and sends a deleteChatWindow request
 * through a static callback that holds the activity, session id and exit flag.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ChatDeleteConfirmDialog extends BaseDialogFragment {
    public static final String TAG = "ChatDeleteConfirmDialog";

    Activity mActivity;

    TextView mDialogTitleTv;
    TextView mDialogSubTitleTv;
    TextView mDialogDeleteExitTv;


    long mSessionId;
    int mChatType;

    public static ChatDeleteConfirmDialog newInstance(long sessionId, int chatType) {
        ChatDeleteConfirmDialog fragment = new ChatDeleteConfirmDialog();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        args.putInt("chatType", chatType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A session id of 0 selects the delete-all mode.
     */
    public static ChatDeleteConfirmDialog newInstance() {
        return ChatDeleteConfirmDialog.newInstance(0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is kept from attach time for string lookups, window measuring and the
        // delete request.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_delete_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        immersionMode();

        findView(view);
        updateView();
    }

    private void findView(View view) {
        mDialogTitleTv = view.findViewById(R.id.tv_dialog_title);
        mDialogSubTitleTv = view.findViewById(R.id.tv_dialog_sub_title);
        mDialogDeleteExitTv = view.findViewById(R.id.tv_chat_delete_exit);

        view.findViewById(R.id.tv_chat_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_chat_delete).setOnClickListener(v -> deleteChat(false));
        mDialogDeleteExitTv.setOnClickListener(v -> deleteChat(true));
    }

    private void updateView() {
        Bundle arg = getArguments();
        if (arg != null) {
            mSessionId = arg.getLong("sessionId", 0);
            // Type 1 is the default only when the key is absent. If the arguments are null, both
            // fields stay 0, which means delete-all.
            mChatType = arg.getInt("chatType", 1);
        }
        L.d(TAG, "updateView sessionId: %d, chatType: %d", mSessionId, mChatType);

        boolean deleteAll = isDeleteAll();

        mDialogTitleTv.setText(deleteAll ? mActivity.getString(R.string.chat_delete_all_chat_title) : mActivity.getString(R.string.chat_delete_chat_title));
        mDialogSubTitleTv.setText(deleteAll ? mActivity.getString(R.string.chat_delete_all_chat_sub_title_1) : mActivity.getString(R.string.chat_delete_chat_sub_title));
        mDialogDeleteExitTv.setText(deleteAll ? mActivity.getString(R.string.chat_delete_all_chat_exit) : mActivity.getString(R.string.chat_delete_chat_exit));

        // For example, (42, 1) hides the exit button, (42, 2) shows it, and (0, 0) shows it with
        // the delete-all texts.
        mDialogDeleteExitTv.setVisibility(isGroupChat() || isDeleteAll() ? View.VISIBLE : View.GONE);
    }

    private boolean isDeleteAll() {
        return mSessionId <= 0;
    }

    private boolean isGroupChat() {
        return 2 == mChatType;
    }

    private void deleteChat(boolean isExitGroup) {
        L.d(TAG, "deleteChat sessionId: %s, isExit: %b", mSessionId, isExitGroup);
        // The dialog is dismissed before the request; the request uses the activity captured at
        // attach rather than the fragment.
        dismiss();

        // delete window
        new IMRequest.Builder<BaseResponse>()
                .with(mActivity)
                .action("deleteChatWindow")
                .account(0)
                .response(BaseResponse.class)
                .showErrorToast(true)
                .onRequestCallback(new RequestCallbackImpl(mActivity, mSessionId, isExitGroup))
                .build().send();

    }

    @Override
    public void onResume() {
        super.onResume();

        measureWindow(mActivity);
    }

    /**
     * Static, so it holds no reference to the dialog. It copies the session id and exit flag at
     * click time.
     */
    private static class RequestCallbackImpl implements IMRequest.OnRequestCallback {
        long sessionId;
        boolean isExitGroup;
        Activity activity;

        public RequestCallbackImpl(Activity activity, long sessionId, boolean isExitGroup) {
            this.sessionId = sessionId;
            this.isExitGroup = isExitGroup;
            this.activity = activity;
        }

        @Override
        public IMRequestEntity requestBody() {
            // The exit flag asks the SDK to leave the group as well as delete the window; the
            // current time is sent with the request.
            return IMSDK.instance(activity).deleteChatWindow(0, sessionId, System.currentTimeMillis(), isExitGroup);
        }
    }
}

/*
 * Shows a dialog for renaming a group conversation: an edit field filled with the current name, a
 * cancel button, and an OK button enabled only while the trimmed input is non-empty. The content
 * view is inflated once, by whichever of onViewCreated or onCreateDialog runs first, and initView
 * fills it from the arguments. OK dismisses the dialog, then sends a change-name request through
 * IMSDK if the name changed. It also stores a temporary Conversation under the request's tid in
 * ChatManager.
 */
package com.cynonex.chat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.bean.Conversation;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.common.Common;

public class ChatGroupModifyFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher {

    private static final String TAG = ChatGroupModifyFragment.class.getSimpleName();
    private ClearEditText clearEditText;
    private TextView btnOk;
    private String groupName;
    private long conversationId;
    /**
     * The container passed to onCreateView, kept as the parent for inflating the dialog content.
     */
    private ViewGroup parent;

    /**
     * A non-null value shows the content was already inflated, so the second creation path reuses
     * it.
     */
    private View convertView;

    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle onSaveInstanceState) {
        parent = vg;
        return super.onCreateView(lf, vg, onSaveInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }
    }

    public static ChatGroupModifyFragment newInstance(long conversationId, String groupName) {
        ChatGroupModifyFragment fragment = new ChatGroupModifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupName);
        bundle.putLong("conversationId", conversationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }

        builder.setView(convertView);
        return builder.create();
    }

    private void initView() {
        clearEditText = (ClearEditText) convertView.findViewById(R.id.edt_group_name);
        btnOk = (TextView) convertView.findViewById(R.id.btn_ok);

        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        clearEditText.addTextChangedListener(this);
        // OK starts disabled until onTextChanged sees non-blank text.
        btnOk.setEnabled(false);
        btnOk.setClickable(false);
        clearEditText.requestFocus();
        Bundle bundle = getArguments();

        if (bundle != null) {
            groupName = bundle.getString("groupName", "");
            conversationId = bundle.getLong("conversationId", 0);
            clearEditText.setText(groupName);

            // Places the cursor at the end of the name, capped at 80; a 100-character name puts it
            // at 80.
            if (!TextUtils.isEmpty(groupName)) {
                int len = groupName.length();
                len = Math.min(len, 80);
                L.i(TAG, "length: %d", len);
                clearEditText.setSelection(len);
            }

        }

        new Handler().postDelayed(() -> Common.showSoft(clearEditText, getActivity()), 100);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        super.show(fm, tag);
    }

    /**
     * The keyboard is hidden only while an activity is still attached.
     */
    @Override
    public void dismiss() {
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), clearEditText);
        }

        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (R.id.btn_cancel == view.getId()) {
            dismiss();
        } else if (R.id.btn_ok == view.getId()) {
            // Dismissing first does not lose the input, because modifyGroupName reads the field
            // object that this fragment still holds.
            dismiss();
            modifyGroupName();
        }
    }

    /**
     * Blank input and a name equal to the current one send nothing. The input is trimmed before
     * comparing, so " Team " counts as unchanged for "Team".
     */
    private void modifyGroupName() {
        String inputName = clearEditText.getText().toString().trim();

        if (TextUtils.isEmpty(inputName)) {
            return;
        } else if (inputName.equals(groupName)) {
            L.i(TAG, "the input name is not change ");
            return;
        }

        IMRequestEntity entity = IMSDK.instance((getActivity())).changeGroupName(0, conversationId, inputName);
        /**
         * 1、创建一个会话
         * 2、群名称修改标志
         */

        Conversation conversation = new Conversation(entity.tid, inputName, true, null);
        // The temporary conversation is keyed by the request's tid.
        conversation.setConversationId(conversationId);
        ChatManager.newInstance().getTempConversations().put(entity.tid, conversation);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as empty. The result sets the button's colour, enabled state
        // and clickability together.
        boolean canInput = false;

        if (!TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().length() > 0) {
            canInput = true;
        }

        btnOk.setTextColor(ActivityCompat.getColor(getActivity(),
                canInput ? com.cynonex.ucm.R.color.color_4C9BE6 : R.color.color_D6D6D6));
        btnOk.setEnabled(canInput);
        btnOk.setClickable(canInput);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDestroy() {
        Common.hiddenInputSoft(getActivity(), clearEditText);
        super.onDestroy();
    }
}

/*
 * A dialog that shows a message chosen by a show mode above a list of picked files, with one or
 * two buttons. create stores the file list and mode in the arguments. onViewCreated looks up the
 * views, wires the buttons, copies the arguments into mDataList and mShowMode, and then initView
 * sets texts and visibility for that mode and binds the list to an adapter. A button tap dismisses
 * first, then reports BUTTON_NEGATIVE or BUTTON_POSITIVE to the click listener, and onDismiss
 * forwards to the dismiss listener when one is set. Only SHOW_MODE_REACH_MAX_CONTINUE shows the
 * cancel button; every other value shows a single acknowledgement button.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.bean.UriData;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatChooseFileAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wavesdk.R;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ChooseFilePreviewDialog extends BaseDialogFragment {

    private static final String TAG = "ChooseFilePreviewDialog";

    /**
     * These ints are what create stores under "showMode" and what initView switches on; ShowMode
     * lists the same four.
     */
    public static final int SHOW_MODE_REACH_MAX_CONTINUE = 1;
    public static final int SHOW_MODE_COPY_FAILED = 2;
    public static final int SHOW_MODE_REACH_MAX = 3;
    public static final int SHOW_MODE_FILE_TYPE_ILLEGAL = 4;

    /**
     * Both listeners live only in fields, not in the arguments, so they must be set on each new
     * instance.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnClickListener mDialogClickListener;

    /**
     * Also the fallback when the arguments carry no "showMode".
     */
    private int mShowMode = SHOW_MODE_COPY_FAILED;
    private TextView mDialogTvTitle;
    private TextView mDialogTvCancel;
    private TextView mDialogTvOK;
    private RecyclerView mRecyclerView;
    private View mVerticalLine;

    ChatChooseFileAdapter mChatChooseFileAdapter;
    /**
     * Filled by setupArguments before initView hands it to the adapter.
     */
    ArrayList<UriData> mDataList;

    public ChooseFilePreviewDialog() {
        mDataList = new ArrayList<>();
    }

    public static ChooseFilePreviewDialog create(ArrayList<UriData> dataList, @ShowMode int showMode) {
        ChooseFilePreviewDialog dialog = new ChooseFilePreviewDialog();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("dataList", dataList);
        arguments.putInt("showMode", showMode);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setDialogClickListener(DialogInterface.OnClickListener dialogClickListener) {
        mDialogClickListener = dialogClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_choose_file_preview, container, false);
        return mBaseView;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        // Order matters: views must be found before listeners and texts are set, and
        // setupArguments must load the mode and list before initView reads them.
        findView();

        setupViewClickListener();
        setupArguments();
        initView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        UCMLog.i(TAG, "onDismiss: ");
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private void findView() {
        mDialogTvTitle = findViewById(R.id.tv_dialog_title);
        mDialogTvCancel = findViewById(R.id.tv_dialog_cancel);
        mDialogTvOK = findViewById(R.id.tv_dialog_ok);
        mRecyclerView = findViewById(R.id.recyclerView);
        mVerticalLine = findViewById(R.id.vertical_line);
    }

    private void setupViewClickListener() {
        // Both buttons dismiss before notifying, so the listener runs after the dismiss request.
        mDialogTvCancel.setOnClickListener(view -> {
            dismiss();
            if (mDialogClickListener != null) {
                mDialogClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }
        });
        mDialogTvOK.setOnClickListener(view -> {
            dismiss();
            if (mDialogClickListener != null) {
                mDialogClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    private void setupArguments() {
        final Bundle arguments = getArguments();
        // initView still runs after this return, so the dialog is set up with the default mode and
        // an empty list while it closes.
        if (arguments == null) {
            dismiss();
            return;
        }
        final ArrayList<UriData> dataList = arguments.getParcelableArrayList("dataList");
        mShowMode = arguments.getInt("showMode", SHOW_MODE_COPY_FAILED);

        // A missing list leaves mDataList empty, showing only the message.
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
        }
    }

    private void initView() {
        // Formatted into the titles of the two size-limit modes; the other modes ignore it.
        String maxFileString = FileUtil.maxFileSizeString(getContext());
        // For example, mode 1 gives the "too much" title, a continue button and a visible cancel
        // button. Unknown values fall to the default branch and behave like SHOW_MODE_COPY_FAILED.
        switch (mShowMode) {
            case SHOW_MODE_FILE_TYPE_ILLEGAL:
                mDialogTvTitle.setText(getString(R.string.share_file_not_support_file_type_tip));
                mDialogTvOK.setText(getString(R.string.schedule_got_it));
                mDialogTvCancel.setVisibility(View.GONE);
                mVerticalLine.setVisibility(View.GONE);

                break;
            case SHOW_MODE_REACH_MAX:
                mDialogTvTitle.setText(getString(R.string.chat_selected_file_reach_max_size_limit, maxFileString));
                mDialogTvOK.setText(getString(R.string.schedule_got_it));
                mDialogTvCancel.setVisibility(View.GONE);
                // The divider line between the buttons is hidden whenever the cancel button is.
                mVerticalLine.setVisibility(View.GONE);
                break;
            case SHOW_MODE_REACH_MAX_CONTINUE:
                mDialogTvTitle.setText(getString(R.string.chat_selected_file_size_too_much_preview, maxFileString));
                mDialogTvOK.setText(getString(R.string.chat_selected_file_continue));
                mDialogTvCancel.setVisibility(View.VISIBLE);
                mVerticalLine.setVisibility(View.VISIBLE);
                break;
            case SHOW_MODE_COPY_FAILED:
            default:
                mDialogTvTitle.setText(getString(R.string.chat_selected_file_read_failed_preview));
                mDialogTvOK.setText(getString(R.string.schedule_got_it));
                mDialogTvCancel.setVisibility(View.GONE);
                mVerticalLine.setVisibility(View.GONE);
                break;
        }

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(getContext(), R.drawable.divider_file_list_preview);
        if (drawable != null) {
            // Uses the drawable's minimum size as its bounds before handing it to the decoration.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            decoration.setDrawable(drawable);
        }
        // Vertical and not reversed, so files appear in list order from the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mChatChooseFileAdapter = new ChatChooseFileAdapter(getContext(), mDataList);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mChatChooseFileAdapter);
    }

    /**
     * Source retention: the annotation exists only for lint and is not kept in the compiled
     * classes.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            SHOW_MODE_REACH_MAX,
            SHOW_MODE_REACH_MAX_CONTINUE,
            SHOW_MODE_COPY_FAILED,
            SHOW_MODE_FILE_TYPE_ILLEGAL,
    })
    public @interface ShowMode {
    }
}

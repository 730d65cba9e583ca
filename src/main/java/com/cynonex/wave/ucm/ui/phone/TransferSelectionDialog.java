/*
 * Bottom dialog that shows a contact's name and offers an attended or a blind transfer to that
 * contact's number. newInstance stores the name and number as arguments, and onViewCreated reads
 * them back before wiring the buttons. Both transfer buttons dismiss the dialog, normalize the
 * number with DialerNumberUtils and pass it together with the original to
 * TransferActivity.transferToNumber; the two calls differ only in the isBlind flag. The cancel
 * button and clicks on the root view only dismiss.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wavesdk.R;

public class TransferSelectionDialog extends BaseBottomDialogFragment {
    public static final String TAG = "TransferSelectionDialog";

    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";


    private String mName;
    private String mNumber;

    /**
     * The host activity, captured on attach. The transfer buttons act only when it is a
     * TransferActivity.
     */
    Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public static TransferSelectionDialog newInstance(String name, String number) {
        final TransferSelectionDialog dialog = new TransferSelectionDialog();
        // The values are kept in arguments rather than fields because arguments survive the
        // fragment being re-created.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_NUMBER, number);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be parsed first, because findView uses mName and mNumber.
        parseArgs();
        findView(view);
    }

    private void parseArgs() {
        Bundle args = getArguments();
        // Without arguments both fields stay null, and the title is set to null text, which shows
        // nothing.
        if (args == null) return;
        mName = args.getString(KEY_NAME);
        mNumber = args.getString(KEY_NUMBER);
    }

    private void findView(View view) {
        TextView nameView = view.findViewById(R.id.dialog_title_tv);
        nameView.setText(mName);
        View attendedTransferView = view.findViewById(R.id.attended_button);
        attendedTransferView.setOnClickListener(v -> {
            dismiss();
            if (mActivity instanceof TransferActivity) {
                // The cleaned number is the one validated and returned as the transfer target,
                // while the untouched mNumber is passed as the raw number.
                String number = DialerNumberUtils.replaceSpecialCharacters(mNumber);
                ((TransferActivity) mActivity).transferToNumber(number, mNumber, false);
            }
        });
        View blindTransferView = view.findViewById(R.id.blind_button);
        blindTransferView.setOnClickListener(v -> {
            dismiss();
            if (mActivity instanceof TransferActivity) {
                String number = DialerNumberUtils.replaceSpecialCharacters(mNumber);
                ((TransferActivity) mActivity).transferToNumber(number, mNumber, true);
            }
        });

        final View.OnClickListener dismissListener = v -> dismiss();
        view.findViewById(R.id.cancel_button).setOnClickListener(dismissListener);
        // Clicks on the root view itself also close the dialog, the same as the cancel button.
        view.setOnClickListener(dismissListener);
    }
}

/*
 * Shows a bottom sheet that asks whether to log out a desktop session identified by a QR id. The
 * id comes from the constructor and is read back from the fragment arguments in onAttach. The
 * logout button sends logoutWebUser with that id, closes the sheet at once without waiting for the
 * reply, and then fires the optional close callback. The cancel button and the empty area only
 * close the sheet.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.phone.sfu2.IOneClickCallback;
import com.cynonex.wavesdk.R;

/**
 * @Package : com.cynonex.wave.ucm.ui.setting
 * @Class : PcLogoutPop
 */
public class PcLogoutPop extends BaseBottomDialogFragment implements View.OnClickListener {

    public static final String TAG = PcLogoutPop.class.getSimpleName();
    private static final String KEY_QR_ID = "qrId";

    private TextView    tittleTv;

    /**
     * Stays null when the no-arg constructor was used and no arguments were set, and is then
     * passed to logoutWebUser unchanged.
     */
    private String mQrId;
    private IOneClickCallback mCloseCallback;
    private Context mContext;

    public PcLogoutPop() {

    }

    /**
     * The QR id is kept in the arguments too, so an instance recreated through the no-arg
     * constructor reads it back in onAttach.
     */
    public PcLogoutPop(String qrid) {
        this.mQrId = qrid;
        Bundle args = new Bundle();
        args.putString(KEY_QR_ID, qrid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pc_logout_pop, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored here, not the context parameter, and HttpManager later
        // receives it.
        mContext = getActivity();
        if (getArguments() != null) {
            mQrId = getArguments().getString(KEY_QR_ID);
        }
    }

    private void findView(View view) {
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.empty).setOnClickListener(v -> {
            this.dismiss();
        });

        tittleTv = view.findViewById(R.id.title);
        tittleTv.setText(R.string.logout_for_desktop_hint);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_logout) {
            doLogout();
        } else if (id == R.id.btn_cancel) {
            this.dismiss();
        }
    }

    /**
     * Sends the request, then closes the sheet and notifies the callback right away. Both happen
     * whatever the request's outcome, and both reply handlers only write a log line.
     */
    private void doLogout() {
        HttpManager.instance(mContext).logoutWebUser(mQrId, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                UCMLog.d(TAG, "logoutWebUser onRequestError");
            }

            @Override
            public void onRequestSuccess(Object resultObj, int code) {
                UCMLog.d(TAG, "logoutWebUser onRequestSuccess code :" + code);
            }
        });

        // The sheet is dismissed before the callback runs, so the callback sees it already
        // closing.
        this.dismiss();
        if (mCloseCallback != null) {
            mCloseCallback.onClick();
        }
    }

    /**
     * Optional. It is invoked only after logout, never after cancel or a tap on the empty area.
     */
    public void setCloseCallBack(IOneClickCallback callBack) {
        this.mCloseCallback = callBack;
    }
}

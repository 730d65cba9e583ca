/*
 * Base fragment that keeps the host activity from onAttach and builds a loading dialog in
 * onCreate. Cancelling that dialog dismisses it and performs a back press on the activity.
 * onDestroy dismisses the dialog.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

public class ContactFavoriteBaseFragment extends UCMBaseFragment implements DialogInterface.OnCancelListener {

    public Activity mActivity;
    public UCMLoading mLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on mActivity being set, since onAttach runs before onCreate, and it
        // registers this fragment as the dialog's cancel listener.
        mLoading = new UCMLoading(mActivity, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog also leaves the screen through the activity's back
        // handling.
        dialog.dismiss();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    public void showLoading() {
        if (mLoading != null) {
            mLoading.show();
        }
    }

    public void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}

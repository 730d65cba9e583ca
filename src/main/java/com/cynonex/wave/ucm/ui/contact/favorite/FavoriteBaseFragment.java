/*
 * Base fragment for the favourite screens that owns a loading dialog. It keeps the attached
 * activity, creates the dialog in onCreate with itself as the cancel listener, and dismisses it in
 * onDestroy. Cancelling the dialog dismisses it and sends a back press to the activity.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

public class FavoriteBaseFragment extends UCMBaseFragment implements DialogInterface.OnCancelListener {
    public Activity mActivity;
    public UCMLoading mLoading;

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is set in onAttach, which runs before onCreate.
        mLoading = new UCMLoading(mActivity, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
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

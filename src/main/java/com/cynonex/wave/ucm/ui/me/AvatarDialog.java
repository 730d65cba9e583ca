/*
 * Shows a full-screen sheet of avatar actions on a transparent background: pick from the album,
 * take a photo, view the current avatar, or restore the default. The view and restore options
 * appear only when the icon flag of the local account in ContactCache equals HAVE_AVATAR. Each
 * option starts its action and then dismisses the dialog, and a tap on the empty area only
 * dismisses it. The camera option is refused with a toast while any phone line is busy.
 */
package com.cynonex.wave.ucm.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.garnelio.phone.base.LineStatusBase;

public class AvatarDialog extends BaseDialogFragment {

    private static final String TAG = AvatarDialog.class.getSimpleName();
    ConstraintLayout mChooseCy, mPhotoCy, mCameraCy, mRestoreCy;
    View empty;
    /**
     * Icon value that marks a custom avatar on the account returned by ContactCache's
     * getMeAccount.
     */
    private static final int HAVE_AVATAR = 1;
    /**
     * Captured in onAttach, and read again on an album tap if it is still null.
     */
    Activity mActivity;

    public AvatarDialog() {
    }

    public static AvatarDialog newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        AvatarDialog fragment = new AvatarDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, so it is done
        // here before inflating.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return inflater.inflate(R.layout.dialog_avatar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        mChooseCy = view.findViewById(R.id.choose_from_album_cy);
        mPhotoCy = view.findViewById(R.id.photo_view_cy);
        mCameraCy = view.findViewById(R.id.take_photo_cy);
        mRestoreCy = view.findViewById(R.id.restore_default_avatar_cy);

        // Read once when the view is built, so the option visibility is not updated while the
        // dialog stays open.
        boolean haveCustomAvatar =
                ContactCache.newCache().getMeAccount().getIcon() == HAVE_AVATAR;

        mRestoreCy.setVisibility(haveCustomAvatar ? View.VISIBLE : View.GONE);
        mPhotoCy.setVisibility(haveCustomAvatar ? View.VISIBLE : View.GONE);


        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        mChooseCy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null) {
                    mActivity = getActivity();
                }

                // The activity, not this fragment, is passed to FileUtil as the host for the
                // picker.
                FileUtil.choosePicture(mActivity);
                getDialog().dismiss();
            }
        });

        mCameraCy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any busy line blocks the camera, and the dialog then stays open.
                if (LineStatusBase.instance().isAnyLineBusy()) {
                    Toast.makeText(mActivity, getString(R.string.chat_camera_denied),
                            android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    FileUtil.takeCamera(getActivity());
                    getDialog().dismiss();
                }
            }
        });

        mRestoreCy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RestoreAvatarDialog().show(getFragmentManager(), "");
                getDialog().dismiss();
            }
        });

        mPhotoCy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Avatar();
                getDialog().dismiss();
            }
        });

    }


    /**
     * Relies on mActivity set in onAttach.
     */
    private void jump2Avatar() {
        Intent intent = new Intent(mActivity, UploadAndSelectAvatar.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog != null) {
            immersionMode();
            final Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The window takes the full display size in pixels and a transparent background,
                // so the layout's empty area covers the screen and receives outside taps.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }
}

/*
 * Bottom-sheet menu for changing an avatar. It inflates dialog_avatar_fragment, shows the
 * view-photo and restore rows only when hasAvatar was set beforehand, and sends each row tap to
 * one action before dismissing itself. Album and camera taps first go through runtime permission
 * checks and then hand the cached host activity to FileUtil. The restore row opens a
 * RestoreAvatarDialog that receives this dialog's restore listener, session id and live chat. The
 * view-photo row calls the original-image listener.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;

import java.util.ArrayList;
import java.util.List;

public class AvatarDialog extends BaseBottomDialogFragment {
    /**
     * Tag passed with the storage-permission log line in checkStoragePermission.
     */
    private static final String TAG = AvatarDialog.class.getSimpleName();
    ConstraintLayout mChooseCy, mPhotoCy, mCameraCy, mRestoreCy;
    View empty;
    Activity mActivity;
    private OnViewOriginalImageListener onViewOriginalImageListener;
    private OnRestoreDefaultImageListener onRestoreDefaultImageListener;
    /**
     * Read once in initView, so it must be set before the view is created; changing it later does
     * not change row visibility.
     */
    private boolean hasAvatar;
    private long mSessionId;
    private GetUserLiveChatEntity.LiveChats mLiveChat;

    /**
     * Returns an unconfigured instance; hasAvatar, listeners, session id and live chat all come
     * through setters instead of arguments.
     */
    public static AvatarDialog newInstance() {
        return new AvatarDialog();
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the click handlers and FileUtil calls; the album handler fetches it again if
        // it is still null.
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() can return null, so the title-bar removal is guarded.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_avatar_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mChooseCy = view.findViewById(R.id.choose_from_album_cy);
        mPhotoCy = view.findViewById(R.id.photo_view_cy);
        mCameraCy = view.findViewById(R.id.take_photo_cy);
        mRestoreCy = view.findViewById(R.id.restore_default_avatar_cy);
        // The restore and view rows only apply when an avatar exists, so both are GONE when
        // hasAvatar is false.
        mRestoreCy.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
        mPhotoCy.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
        empty = view.findViewById(R.id.empty);
        // The empty area around the card works as a tap-to-close backdrop.
        empty.setOnClickListener(v -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
        mChooseCy.setOnClickListener(v -> {
            if (null == mActivity) {
                mActivity = getActivity();
            }
            // The dialog is dismissed straight after the permission check starts, so it does not
            // wait for the user's answer.
            checkStoragePermission();
            getDialog().dismiss();
        });
        mCameraCy.setOnClickListener(v -> {
            // While any phone line is busy the camera is refused: a toast is shown, the dialog
            // stays open and no permission is requested.
            final boolean isBusy = LineStatusBase.instance().isAnyLineBusy();
            if (isBusy) {
                Toast.makeText(mActivity, getString(R.string.chat_camera_denied), Toast.LENGTH_SHORT).show();
                return;
            }
            checkCameraPermission();
            getDialog().dismiss();
        });
        mRestoreCy.setOnClickListener(v -> {
            // The listener, session id and live chat are copied into the confirmation dialog at
            // click time, so setters called after show() still take effect.
            RestoreAvatarDialog restoreAvatarDialog = new RestoreAvatarDialog();
            restoreAvatarDialog.setOnRestoreDefaultImageListener(onRestoreDefaultImageListener);
            restoreAvatarDialog.setSessionId(mSessionId);
            restoreAvatarDialog.setLiveChat(mLiveChat);
            restoreAvatarDialog.show(getFragmentManager(), "");
            getDialog().dismiss();
        });
        mPhotoCy.setOnClickListener(v -> {
            // Dismisses first, then calls the optional listener, which is skipped when null.
            getDialog().dismiss();
            if (onViewOriginalImageListener != null) {
                onViewOriginalImageListener.onViewOriginalImage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            immersionMode();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Stretches the window to the full display with a transparent background, so the
                // layout's empty area covers the screen around the card and catches outside taps.
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = getResources().getDisplayMetrics().widthPixels;
                lp.height = getResources().getDisplayMetrics().heightPixels;
                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    private void checkStoragePermission() {
        // On API 34 (UPSIDE_DOWN_CAKE) and above the chooser opens with no storage permission
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            FileUtil.chooseImage(mActivity);
            return;
        }
        // The chooser opens here when the returned flag hasIgnoreBattery is true, and is also
        // opened from the callback passed to hasExternalPermission.
        boolean hasIgnoreBattery = PermissionManage.instance().
                hasExternalPermission(getActivity(), isSuccess -> {
                    FileUtil.chooseImage(mActivity);
                });
        L.d(TAG, "checkPermission: " + hasIgnoreBattery);
        if (hasIgnoreBattery) {
            FileUtil.chooseImage(mActivity);
        }
    }

    private void checkCameraPermission() {
        // CAMERA is always checked; storage permissions are added only below API 34, the same
        // split that checkStoragePermission uses.
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            list.addAll(PermissionManage.storagePermission());
        }
        // Only permissions not yet granted are requested, so when all are already held the camera
        // opens at once.
        List<String> needPermission = new ArrayList<>();
        for (String permission : list) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permission);
            }
        }
        if (!needPermission.isEmpty()) {
            PermissionManage.instance().hasPermission(getActivity(), needPermission,
                    result -> {
                        // The camera opens only when the result holds as many entries as were
                        // requested; for example, with three missing permissions a result of size
                        // 2 does nothing.
                        if (needPermission.size() == result.size()) {
                            FileUtil.takeCamera(mActivity);
                        }
                    });
        } else {
            FileUtil.takeCamera(mActivity);
        }
    }

    public void setOnViewOriginalImageListener(OnViewOriginalImageListener onViewOriginalImageListener) {
        this.onViewOriginalImageListener = onViewOriginalImageListener;
    }

    public void setOnRestoreDefaultImageListener(OnRestoreDefaultImageListener onRestoreDefaultImageListener) {
        this.onRestoreDefaultImageListener = onRestoreDefaultImageListener;
    }

    public interface OnViewOriginalImageListener {
        void onViewOriginalImage();
    }

    /**
     * Not called in this class; the listener is only forwarded to RestoreAvatarDialog.
     */
    public interface OnRestoreDefaultImageListener {
        void onRestoreDefaultImage();
    }


    /**
     * Read only when the restore row is tapped, then forwarded to RestoreAvatarDialog.
     */
    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }


    /**
     * Like the session id, read at restore-click time and forwarded, so a null value is passed on
     * as it is.
     */
    public void setLiveChat(GetUserLiveChatEntity.LiveChats liveChat) {
        this.mLiveChat = liveChat;
    }

}

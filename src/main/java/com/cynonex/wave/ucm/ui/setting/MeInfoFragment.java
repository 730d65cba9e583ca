package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.OnFileTaskCallback;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

import java.io.File;

public class MeInfoFragment extends UCMBaseFragment {

    private static final String TAG = "MeInfoFragment";
    public static final int CAMERA = 11;
    private static final int REQ_CROP = 873;

    public static final int CAMERA_ZOOM = 33;

    private static final int UPLOAD_AVATAR_ERROR = 10110;

    private View mView;
    private Context mContext;
    private TextView mNameView;

    private AvatarView mTvAvatar;
    /**
     * Resolved lazily by getChooseFile. The same File is used for taking, choosing and cropping
     * pictures and by clearCache.
     */
    private File chooseFile = null;

    private AvatarChooseHandler mAvatarChooseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Inflated without a parent because no container exists yet in onCreate; onCreateView
        // returns this instance.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_me_info, null);
        setSpace(mView);

        UCMActionBar actionBar = mView.findViewById(R.id.me_info_action_bar);
        mNameView = mView.findViewById(R.id.me_info_name);
        TextView tvNumber = mView.findViewById(R.id.me_info_number);
        TextView tvServer = mView.findViewById(R.id.me_info_server);
        mTvAvatar = mView.findViewById(R.id.tv_avatar);

        ConstraintLayout avatarCy = mView.findViewById(R.id.avatar_cy);

        // The avatar comes from the cached own account and is refreshed later by listenerImpl.
        UCMContactAccount account = ContactCache.newCache().getMeAccount();
        mTvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        avatarCy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarMenus();
            }
        });

        tvNumber.setText(SharePreferenceUtil.getUCMAccount(mContext));
        String server = SharePreferenceUtil.getUCMServer(mContext);
        UCMLog.d(TAG, "server " + server);
        if (server.startsWith("https://")) {
            server = server.replaceFirst("https://", "");
        }
        tvServer.setText(server);

        // action bar
        actionBar.setTitle(R.string.account_info);
        // The fragment must be created with arguments. The initial name comes from the "name" key,
        // and listenerImpl replaces it when accounts change.
        mNameView.setText(getArguments().getString("name"));
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, view -> getActivity().onBackPressed());

        // Paired with unregisterChatMessageListener in onDestroyView, which uses the same
        // listenerImpl instance.
        registerChatMessageListener();
    }

    private void showAvatarMenus() {
        final AvatarDialog dialog = AvatarDialog.newInstance();
        UCMContactAccount account = ContactCache.newCache().getMeAccount();
        // The dialog is told an avatar exists when the account's icon value is 1.
        dialog.setHasAvatar(account.getIcon() == 1);
        dialog.setOnRestoreDefaultImageListener(() -> {
            Activity activity = getActivity();
            // The callback can run after the fragment has lost its activity, so a missing,
            // finishing or destroyed activity skips the reset.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            IMSDK.instance(activity).resetAvatarIcon(0);
        });
        dialog.setOnViewOriginalImageListener(() -> ChatImageViewerActivity.showAvatar(getActivity(), null));
        dialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Resolves the crop file path once and then returns the same File for every later call.
     */
    public File getChooseFile() {
        if (chooseFile == null) {
            chooseFile = FileUtil.getCropFile(mContext);
        }
        return chooseFile;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) mContext).setTableBarVisibility(false);
        unregisterChatMessageListener();
        // Deletes any leftover crop file when the view goes away.
        clearCache();
    }

    private void registerChatMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(listenerImpl);
    }

    private void unregisterChatMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(listenerImpl);
    }

    /**
     * Created once with the fragment, so registration and unregistration both refer to this same
     * object.
     */
    AbstractChatMessageListenerImpl listenerImpl = new AbstractChatMessageListenerImpl() {

        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();
            // The null checks cover callbacks that arrive before the views are looked up.
            if (mNameView != null) {
                mNameView.setText(ContactHelper.fullName(mContext, ContactCache.newCache().getMeAccount()));
            }
            if (mTvAvatar != null) {
                UCMContactAccount account = ContactCache.newCache().getMeAccount();
                mTvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
            }
        }
    };

    private Message message = null;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case FileUtil.CHOOSE_PICTURE_CODE:
                handleChoosePictureResult(data);
                break;
            case FileUtil.TAKE_PICTURE_CODE:
                handleTakePictureResult();
                break;
            case FileUtil.CROP_PICTURE_CODE:
                handleCropPictureResult(data);
                break;
            default:
                break;
        }
    }

    private void handleCropPictureResult(Intent data) {
        // Asks the media scanner to index the crop file.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(getChooseFile())));
        // Generate new file
        File temp = new File(mContext.getCacheDir(), "temp.jpg");
        // Handle crop picture
        avatarHandler().handleCropPicture(getActivity(), data, getChooseFile(), temp, file -> sendFile(file.getPath()));
    }

    private void handleTakePictureResult() {
        String path = FileUtil.getFilePath();
        // An empty path from FileUtil means no captured picture to process.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The authority is the package name plus ".files", which must match a FileProvider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".files", new File(path));
        // Handle take picture
        avatarHandler().handleTakePicture(getActivity(), uri, getChooseFile());
    }

    private void handleChoosePictureResult(Intent data) {
        // Handle choose picture
        avatarHandler().handleChoosePicture(getActivity(), data, getChooseFile());
    }

    private void sendFile(String filePath) {
        // An empty path skips the upload with only a debug log.
        if (TextUtils.isEmpty(filePath)) {
            L.d(TAG, "sendFile: file path is empty.");
            return;
        }

        File sendFile = new File(filePath);
        FileTaskHelper.uploadAvatar(mContext, 0, sendFile, new OnFileTaskCallback() {

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                L.d("OnFileTaskCallback", "onFailed: " + e);
                // A failed upload only shows a short toast; the crop file is kept.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.avatar_upload_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // After a successful upload, the crop file is deleted.
                clearCache();
            }
        });
    }


    /**
     * Delete cropped pictures.
     */
    private void clearCache() {
        File cropFile = getChooseFile();
        // A missing crop file, or a path that is not a regular file, leaves nothing to delete.
        if (!cropFile.isFile()) {
            return;
        }

        boolean deleted = cropFile.delete();
        IMLog.d(TAG, "delete temp choose avatar file " + deleted);
        if (deleted) {
            // The scan is requested only after a successful delete, so the media index can drop
            // the removed file.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cropFile)));
        }
    }

    /**
     * Creates the handler on first use and reuses it for every later picture result.
     */
    private AvatarChooseHandler avatarHandler() {
        if (mAvatarChooseHandler == null) {
            mAvatarChooseHandler = new AvatarChooseHandler();
        }
        return mAvatarChooseHandler;
    }
}

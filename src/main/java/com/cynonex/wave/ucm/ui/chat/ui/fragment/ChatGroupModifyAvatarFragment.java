/*
 * Shows a group chat session's name and combined avatar, and lets the user rename the group, reset
 * the avatar or upload a new one. The session id comes from the fragment arguments, and the name
 * and avatar are read from SessionCache. A new avatar is chosen as a gallery image or a camera
 * photo and passed through the system crop activity. The cropped file is copied to the cache
 * directory, and then two steps start side by side: building a circular bitmap and uploading the
 * file. The two steps meet in updateCacheBitmap through mCacheBitmap and isUpdateCache. A chat
 * message listener is registered in setupView and removed in onDestroy; it redraws the avatar and
 * name when the server reports changes.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.cynonex.bus.MessageBus;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.OnFileTaskCallback;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedFactory;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MediaFileUtil;
import com.cynonex.wave.ucm.ui.setting.AvatarDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

/**
 * 群聊 - 修改群名称和群头像
 */
public class ChatGroupModifyAvatarFragment extends BaseFragment {

    /**
     * Used as the log tag and as the tag of the avatar menu dialog.
     */
    public static final String TAG = "ChatGroupModifyAvatarFragment";

    /**
     * Result codes set by the background tasks in onCropResult and onChoosePictureResult and
     * checked in their callbacks.
     */
    public static final int SUCCESS = 200;
    /**
     * Set when the cropped file is larger than 20 MB.
     */
    public static final int ERROR_MAX_LIMIT = 401;
    /**
     * Set when the picked or cropped image cannot be copied or verified.
     */
    public static final int ERROR_PATH_FAILED = 402;

    TextView mActionTitleTv;
    TextView mGroupNameTv;
    /**
     * Draws the group avatar from a CombinedFactory built by buildCombinedFactoryImpl.
     */
    CombinedView mGroupAvatar;

    /**
     * Read once in setupArguments. A rename updates only the text view, so this keeps the name
     * that was loaded there, and that value is what the rename dialog receives.
     */
    String mSessionName;
    /**
     * Taken from the "sessionId" argument; 0 when the key is absent.
     */
    long mSessionId;

    /**
     * The id is stored under "sessionId", the key that setupArguments reads back.
     */
    public static ChatGroupModifyAvatarFragment newInstance(long sessionId) {
        ChatGroupModifyAvatarFragment fragment = new ChatGroupModifyAvatarFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that mSessionId and mSessionName are set before onViewCreated calls
        // setupView.
        setupArguments();
    }

    private void setupArguments() {
        Bundle bundle = getArguments();
        // Without arguments the screen is left at once, and the fields keep their defaults.
        if (bundle == null) {
            mActivity.onBackPressed();
            return;
        }
        mSessionId = bundle.getLong("sessionId", 0);
        // Gives an empty string when the session is not in the cache.
        mSessionName = groupName();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_group_modify_avatar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode(view);
        // findView must run before setupViewClickListener and setupView, because both use the view
        // fields it assigns.
        findView(view);
        setupViewClickListener(view);
        setupView();
    }

    private void findView(View view) {
        mActionTitleTv = view.findViewById(R.id.tv_actionbar_title);
        mGroupNameTv = view.findViewById(R.id.tv_group_name);
        mGroupAvatar = view.findViewById(R.id.combinedAvatar);
    }

    private void setupViewClickListener(View view) {
        view.findViewById(R.id.row_group_name).setOnClickListener(v -> showModifyGroupDialog());
        view.findViewById(R.id.row_group_avatar).setOnClickListener(v -> showSelectAvatarMenu());
        view.findViewById(R.id.btn_back).setOnClickListener(v -> mActivity.onBackPressed());
    }

    private void setupView() {
        // setupView also registers mMessageListener; onDestroy unregisters it.
        mGroupNameTv.setText(mSessionName);
        mActionTitleTv.setText(mActivity.getString(R.string.chat_group_info));
        showCombinedAvatar();
        // 监听
        ChatManager.newInstance().registerChatMessageListener(mMessageListener);
    }

    /**
     * When the session is not cached, the factory is null and the avatar view keeps whatever it
     * showed before.
     */
    private void showCombinedAvatar() {
        L.d(TAG, "showCombinedAvatar: ");
        CombinedFactory combinedFactoryImpl = buildCombinedFactoryImpl();
        if (combinedFactoryImpl != null) {
            mGroupAvatar.drawCombined(combinedFactoryImpl);
        }
    }

    /**
     * Builds the avatar factory from the cached session and the member icon list from
     * SessionCache. When that list is empty, it is filled from the session's iconTitle, parsed as
     * a JSON array. For example, "[3,7,1]" adds 3, 7 and 1, and a non-numeric entry adds 0. On a
     * parse error the failure is logged and the list keeps whatever entries were added before it.
     * Returns null when the session is not cached.
     */
    private CombinedFactory buildCombinedFactoryImpl() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        if (session != null) {
            List<Integer> memberIcon = SessionCache.newCache().getGroupIconList(mSessionId);
            if (memberIcon.isEmpty() && !TextUtils.isEmpty(session.getIconTitle())) {
                try {
                    JSONArray array = new JSONArray(session.getIconTitle());
                    final int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // optInt returns 0 for an entry that is not a number.
                        int index = array.optInt(i, 0);
                        memberIcon.add(index);
                    }
                } catch (Exception e) {
                    L.e(TAG, "buildCombinedFactoryImpl: %s", e);
                }
            }
            return new CombinedFactoryImpl(mActivity, session, memberIcon);
        }
        return null;
    }

    private String groupName() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        return session == null ? "" : session.getGroupName();
    }

    /**
     * The dialog's result is passed to modifyGroupName.
     */
    private void showModifyGroupDialog() {
        ChatGroupModifyFragment dialog = ChatGroupModifyFragment.newInstance(mSessionId, mSessionName);
        dialog.setOnModifyGroupNameListener(this::modifyGroupName);
        dialog.show(getChildFragmentManager(), "modify");
    }

    /**
     * Sends the rename for account 0 through IMRequest, which shows a loading dialog and failure
     * toasts. On success only the name text view is updated; mSessionName keeps its old value.
     */
    private void modifyGroupName(String newGroupName) {
        new IMRequest.Builder<BaseResponse>()
                .with(mActivity)
                .account(0)
                .action("changeSessionName")
                .handleSocketDisconnected(true)
                .showLoading(true)
                .showFailedToast(true)
                .showErrorToast(true)
                .response(BaseResponse.class)
                .onRequestCallback(() -> IMSDK.instance(mActivity).changeGroupName(0, mSessionId, newGroupName))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "modifyGroupName: %b", success);
                    if (success) {
                        mGroupNameTv.setText(newGroupName);
                    }
                })
                .build()
                .send();
    }

    /**
     * Opens the avatar menu. It tells the dialog whether the session already has an icon, so the
     * dialog knows what to offer. Viewing the original image builds the icon URL through
     * ChatHelper and opens the image viewer. Restoring the default image calls resetSessionIcon.
     * The menu is shown with the activity's fragment manager, not the child manager.
     */
    private void showSelectAvatarMenu() {
        AvatarDialog dialog = AvatarDialog.newInstance();
        dialog.setHasAvatar(ChatHelper.hasSessionIcon(mSessionId));
        dialog.setSessionId(mSessionId);
        dialog.setOnViewOriginalImageListener(() -> {
            L.d(TAG, "onViewOriginalImage: ");
            IMSession session = SessionCache.newCache().getSession(mSessionId);
            String iconUrl = ChatHelper.sessionIconUrl(getContext(), session, false);

            ChatImageViewerActivity.showGroupAvatar(getContext(), iconUrl);
        });
        dialog.setOnRestoreDefaultImageListener(() -> {
            L.d(TAG, "onRestoreDefaultImage: ");
            resetSessionIcon();
        });
        // The dialog is shown under TAG.
        dialog.show(mActivity.getFragmentManager(), TAG);
    }

    /**
     * Asks the server to reset the group icon. On success it clears the cached icon, redraws the
     * avatar and posts "group_avatar_modify" with the session id on MessageBus so other screens
     * can refresh.
     */
    private void resetSessionIcon() {
        new IMRequest.Builder<BaseResponse>()
                .with(getActivity())
                .account(0)
                .action("resetGroupIcon")
                .response(BaseResponse.class)
                .showErrorToast(true)
                .showLoading(true)
                .showFailedToast(true)
                .handleSocketDisconnected(true)
                .onRequestCallback(() -> IMSDK.instance(getContext()).resetGroupSessionIcon(0, mSessionId))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse: %b", success);
                    if (success) {
                        resetIcon();
                        // resetIcon must run first, so that the factory built here sees the icon
                        // value of 0.
                        showCombinedAvatar();
                        MessageBus.getDefault().post("group_avatar_modify", mSessionId);
                    }

                })
                .build()
                .send();
    }

    /**
     * Sets the icon of the cached session object to 0. Nothing happens when the session is not
     * cached.
     */
    private void resetIcon() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        if (session != null) {
            session.setIcon(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so that it does not outlive the fragment if an upload is
        // still running.
        dismissLoading();
        // Pairs with the registration in setupView.
        ChatManager.newInstance().unregisterChatMessageListener(mMessageListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult requestCode: %d, resultCode: %d, ", requestCode, resultCode);
        // Cancelled results and request codes other than these three are ignored. 20005 is the
        // code cropPicture uses for the crop activity.
        if (resultCode == Activity.RESULT_OK) {
            if (20002 == requestCode) {
                onChoosePictureResult(data);
            } else if (20003 == requestCode) {
                onTakeCameraResult();
            } else if (20005 == requestCode) {
                onCropResult(data);
            }
        }
    }

    /**
     * The cropped image's URI comes from the result intent, or from the crop output file. A
     * background task checks the size and copies the image to the cache directory. The callback
     * then shows an error toast, or starts both the circular bitmap build and the upload.
     */
    private void onCropResult(Intent data) {
        Uri uri = cropUri(data);
        if (uri == null) {
            Toast.makeText(mActivity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            L.w(TAG, "onCropResult: uri is null");
            return;
        }

        // The copy runs on a background task because it reads a content URI that may be slow.
        BackgroundTask<Uri, BackgroundTask.TaskResult<File>> task = new BackgroundTask.Builder<Uri, BackgroundTask.TaskResult<File>>()
                .with(getContext())
                .taskParameter(uri)
                .taskRunnable(parameter -> {
                    BackgroundTask.TaskResult<File> taskResult = new BackgroundTask.TaskResult();
                    try {
                        // 20 * 1024 * 1024 is 20,971,520 bytes, so a file of 21,000,000 bytes gets
                        // ERROR_MAX_LIMIT and is not copied.
                        final long maxLimit = 20 * 1024 * 1024;
                        long fileLength = FileUtil.fileLength(getContext(), parameter);
                        if (fileLength > maxLimit) {
                            taskResult.setErrorCode(ERROR_MAX_LIMIT);
                        } else {
                            // The same file name is used each time, so every crop overwrites the
                            // previous copy.
                            File file = new File(getContext().getCacheDir(), "temp.jpg");
                            boolean success = FileUtil.copyUri(getContext(), parameter, file);
                            if (!success) {
                                // When the returned URI cannot be copied, the crop output file
                                // that cropPicture passed as EXTRA_OUTPUT is read directly
                                // instead.
                                success = FileUtil.copyUri(getContext(), Uri.fromFile(tempOriginalFile()), file);
                            }
                            if (success) {
                                taskResult.setResult(file);
                                taskResult.setErrorCode(SUCCESS);
                            } else {
                                taskResult.setErrorCode(ERROR_PATH_FAILED);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException from the size check or the copy is reported as a path
                        // error.
                        taskResult.setErrorCode(ERROR_PATH_FAILED);
                        L.e(TAG, "doInBackground: %s", e);
                    }
                    return taskResult;
                })
                .taskCallback(taskResult -> {
                    L.d(TAG, "onPostExecute: %d", taskResult.getErrorCode());
                    // The task can finish after the screen has closed, so the callback does
                    // nothing unless the activity is still alive.
                    if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        if (taskResult.getErrorCode() == ERROR_MAX_LIMIT) {
                            // The "20M" inserted into the message matches the limit checked in the
                            // task.
                            Toast.makeText(getContext(), String.format(getContext().getString(R.string.chat_group_avatar_upload_failed), "20M"), Toast.LENGTH_SHORT).show();
                        } else if (taskResult.getErrorCode() == ERROR_PATH_FAILED) {
                            Toast.makeText(mActivity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
                        } else if (taskResult.getErrorCode() == SUCCESS) {
                            File file = taskResult.getResult();
                            if (file == null || !file.exists()) {
                                // 文件不存在
                                Toast.makeText(mActivity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
                            } else {
                                // 缓存图片到内存中
                                mCacheBitmap = null;
                                // Both mCacheBitmap and isUpdateCache are cleared before the
                                // bitmap build and the upload start. This keeps a flag or bitmap
                                // from an earlier upload from publishing too early. Whichever step
                                // finishes last finds both set and calls updateCacheBitmap.
                                isUpdateCache = false;
                                cacheGroupAvatarBitmap(file);
                                // 文件存在,进行上传服务器
                                uploadGroupAvatar(file);
                            }
                        }
                    }
                })
                .build();
        task.execute();
    }

    /**
     * Some crop activities return no data URI when EXTRA_OUTPUT was set. In that case the URI
     * falls back to a content URI for the crop output file, using the package name plus ".files"
     * as the FileProvider authority.
     */
    private Uri cropUri(Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            L.w(TAG, "cropUri: intent data is null");
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".files", tempOriginalFile());
            L.d(TAG, "cropUri: %s", uri);
        }
        return uri;
    }

    /**
     * Uploads the file for account 0 and keeps the loading dialog up until either callback runs.
     */
    private void uploadGroupAvatar(File file) {
        L.d_debug(TAG, "uploadGroupAvatar: %s", file.getAbsolutePath());
        showLoading();

        FileTaskHelper.uploadAvatar(getContext(), 0, mSessionId, file, new OnFileTaskCallback() {
            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                L.d(TAG, "onFailed: %s", e);
                dismissLoading();
                // getContext is null once the fragment is detached, so no toast is shown then.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.avatar_upload_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                L.d(TAG, "onResponse: %s", json);
                dismissLoading();
                // The flag is set before the lifecycle check, so it is true even when the screen
                // has already gone.
                isUpdateCache = true;
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    L.d("OnFileTaskCallback", "onResponse: activity is destroyed or finishing");
                    return;
                }
                // If the circular bitmap is already built, this publishes it. Otherwise saveBitmap
                // publishes it when the build finishes.
                updateCacheBitmap();
                showCombinedAvatar();
            }
        });
    }

    /**
     * Created on first use and reused for every later upload.
     */
    UCMLoading mLoading;

    private void showLoading() {
        if (mLoading == null) {
            mLoading = new UCMLoading(getContext());
        }
        mLoading.show();
    }

    private void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Decodes the file and scales it to a square of the margin_44 dimension. It then masks the
     * image to a circle and hands the result to saveBitmap on completion.
     */
    private void cacheGroupAvatarBitmap(File file) {
        BackgroundTask<File, Bitmap> backgroundTask = new BackgroundTask.Builder<File, Bitmap>()
                .with(getContext())
                .taskParameter(file)
                .taskRunnable(filePath -> {
                    L.d_debug(TAG, "doInBackground: %d", filePath.length());
                    Context context = getContext();
                    int sessionIconWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_44);
                    int sessionIconHeight = context.getResources().getDimensionPixelSize(R.dimen.margin_44);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // outConfig, outWidth and outHeight are output fields that decodeFile
                    // overwrites. The image is decoded at full size, and createScaledBitmap does
                    // the resizing.
                    options.outConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = false;
                    options.outWidth = sessionIconWidth;
                    options.outHeight = sessionIconHeight;

                    // This gives the centre of the square. For a 132 px size with dp2px(1) equal
                    // to 3 px, the centre is (66, 66) and the radius is 63.
                    float left = 1.0f * sessionIconWidth / 2;
                    float top = 1.0f * sessionIconHeight / 2;
                    // 半径缩小1dp,显示时不显示出边框
                    float radius = Math.min(left, top) - ScreenUtils.dp2px(getContext(), 1.0f);

                    Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath(), options);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, sessionIconWidth, sessionIconHeight, true);
                    Bitmap output = Bitmap.createBitmap(sessionIconWidth, sessionIconHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // DST_IN keeps the photo only where the mask is opaque, so pixels outside the
                    // white circle become transparent.
                    PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
                    Bitmap drawBitmap = Bitmap.createBitmap(sessionIconWidth, sessionIconHeight, Bitmap.Config.ARGB_8888);
                    Canvas darwCanvas = new Canvas(drawBitmap);
                    darwCanvas.setDrawFilter(pfd);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    darwCanvas.drawCircle(left, top, radius, paint);
                    // The photo is drawn first with no transfer mode. The mask is drawn over it
                    // after the mode is set, and the order matters for the mask to apply.
                    canvas.drawBitmap(scaledBitmap, 0, 0, paint);
                    paint.setXfermode(porterDuffXfermode);
                    canvas.drawBitmap(drawBitmap, 0, 0, paint);

                    // The intermediate bitmaps are released here; output is kept because it is the
                    // result.
                    scaledBitmap.recycle();
                    bitmap.recycle();
                    drawBitmap.recycle(); // 释放 drawBitmap 占用的内存资源
                    L.d_debug(TAG, "doInBackground: %d", output.getByteCount());
                    return output;
                }).taskCallback(this::saveBitmap).build();
        backgroundTask.execute();
    }

    Bitmap mCacheBitmap;

    /**
     * Runs when the bitmap build finishes and tries to publish the bitmap at once.
     */
    private void saveBitmap(Bitmap result) {
        mCacheBitmap = result;
        updateCacheBitmap();
    }

    boolean isUpdateCache;

    /**
     * Publishes only when the bitmap exists and the upload has answered. The bitmap is stored in
     * CombinedCache under the safe key of a freshly built factory. Then "group_avatar_modify" is
     * posted so other screens redraw from the cache.
     */
    private void updateCacheBitmap() {
        L.d(TAG, "updateCacheBitmap: %b", isUpdateCache);
        if (mCacheBitmap != null && isUpdateCache) {
            CombinedFactory combinedFactoryImpl = buildCombinedFactoryImpl();
            if (combinedFactoryImpl != null) {
                String safeKey = CombinedHelper.getSafeKey(combinedFactoryImpl);
                CombinedCache.newCache().addCache(safeKey, mCacheBitmap);
                MessageBus.getDefault().post("group_avatar_modify", mSessionId);
            }
        }
    }


    /**
     * Keeps the screen in step with server notifications.
     */
    AbstractChatMessageListenerImpl mMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onChatGroupIconChanged(int result, UpdateGroupIconResponse response) {
            super.onChatGroupIconChanged(result, response);
            L.d(TAG, "onChatGroupIconChanged: ");
            // Notifications for other sessions are ignored.
            if (mSessionId == response.getSessionId()) {
                showCombinedAvatar();
            }
        }

        @Override
        public void onChangedGroupName(int result, long sessionId, String groupName) {
            super.onChangedGroupName(result, sessionId, groupName);
            if (mSessionId == sessionId) {
                mGroupNameTv.setText(groupName);
            }
        }

        @Override
        public void onSessionList(int result, List<IMSession> sessionList) {
            super.onSessionList(result, sessionList);
            // Any session list refresh redraws the avatar, whichever sessions it contains.
            showCombinedAvatar();
        }

    };


    /**
     * Reads the camera photo path from FileUtil and sends a FileProvider URI for it to the crop
     * activity. When the path is empty, nothing happens.
     */
    private void onTakeCameraResult() {
        String filePath = FileUtil.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            File photo = new File(filePath);
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".files", photo);
            cropPicture(uri);
        }
    }

    /**
     * Copies the picked image to a temp file and checks it against the source by MD5. It converts
     * HEIF to JPG where needed and passes the file's URI to cropPicture. A failed check shows the
     * path error toast.
     */
    private void onChoosePictureResult(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            Toast.makeText(mActivity, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            L.d(TAG, "onChoosePictureResult: uri is null");
            return;
        }
        BackgroundTask<Uri, BackgroundTask.TaskResult<Uri>> task = new BackgroundTask.Builder()
                .with(getContext())
                .taskParameter(uri)
                .taskRunnable(new BackgroundTask.TaskRunnable<Uri, BackgroundTask.TaskResult<Uri>>() {
                    @Override
                    public BackgroundTask.TaskResult<Uri> doInBackground(Uri parameter) {
                        BackgroundTask.TaskResult<Uri> task = new BackgroundTask.TaskResult<>();
                        Context context = getContext();
                        File tempFile = FileUtil.tempFile(context, parameter);
                        FileUtil.copyUri(context, parameter, tempFile);
                        // Cropping goes ahead only when the copy's MD5 matches the source.
                        boolean success = MD5Util.compareMD5(context, parameter, tempFile);
                        if (success) {
                            // 将Heif图片转换为JPG
                            File jpgFile = MediaFileUtil.transformHeifToJpg(tempFile);
                            // A null result from the conversion means the temp file is kept as it
                            // is.
                            tempFile = jpgFile != null ? jpgFile : tempFile;
                            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".files", tempFile) : Uri.fromFile(tempFile);
                            task.setResult(uri);
                            task.setErrorCode(SUCCESS);
                        } else {
                            task.setErrorCode(ERROR_PATH_FAILED);
                        }
                        return task;
                    }
                }).taskCallback(new BackgroundTask.TaskCallback<BackgroundTask.TaskResult<Uri>>() {
                    @Override
                    public void onPostExecute(BackgroundTask.TaskResult<Uri> uriTaskResult) {
                        L.d(TAG, "onPostExecute: %d", uriTaskResult.getErrorCode());
                        if (uriTaskResult.getErrorCode() == ERROR_PATH_FAILED) {
                            Toast.makeText(getContext(), R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
                        } else if (uriTaskResult.getErrorCode() == SUCCESS) {
                            cropPicture(uriTaskResult.getResult());
                        }
                    }
                })
                .build();
        task.execute();
    }

    /**
     * Starts the system crop activity with a 1:1 aspect and 512×512 JPEG output, written to
     * tempOriginalFile. The result comes back under request code 20005 and goes to onCropResult.
     */
    private void cropPicture(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", 512);
        intent.putExtra("outputY", 512);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // With return-data false, the crop arrives through the output file and not as a bitmap
        // extra.
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File file = tempOriginalFile();
        // From Android 14 the output goes as a content URI, and read and write access is granted
        // to each activity that can handle the intent. Older versions receive a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Uri photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".files", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : activities) {
                final String packageName = resolveInfo.activityInfo.packageName;
                mContext.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(intent, 20005);
    }

    File mTempFile;

    /**
     * Created once and then reused, so cropPicture, cropUri and the fallback copy in onCropResult
     * all refer to the same file.
     */
    private File tempOriginalFile() {
        if (mTempFile == null) {
            mTempFile = FileUtil.getCropFile(mContext);
        }
        L.d_debug(TAG, "cropPictureFile: %s", mTempFile.getAbsolutePath());
        return mTempFile;
    }

}

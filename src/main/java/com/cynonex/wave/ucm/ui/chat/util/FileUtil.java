/*
 * Launches system pickers and the camera for a chat screen, then turns what comes back into files
 * the app can use. Picker and camera methods check runtime permissions that depend on the Android
 * version and start an activity with one of the request codes below, so the caller's result
 * handler can tell the results apart. takeCamera stores its target file in a static field that
 * getFilePath reads back after the camera returns. Content URIs are copied into uniquely named
 * files under the external cache with tempFile and copyUri, and size checks compare the provider's
 * reported length with a limit from the IM SDK. The remaining helpers format sizes, pick icons,
 * write text files, read header bytes and delete directory trees.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.common.AndroidFileUtil;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatTxtFileListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * Request codes passed to startActivityForResult; each value from 20001 to 20007 is distinct,
     * so onActivityResult can tell which picker or camera call a result belongs to.
     */
    public static final int CHOOSE_FILE_CODE = 20001;
    public static final int CHOOSE_PICTURE_CODE = 20002;
    public static final int TAKE_PICTURE_CODE = 20003;

    public static final int CHOOSE_E2EE_SECRET_CODE = 20004;
    public static final int CROP_PICTURE_CODE = 20005;

    public static final int CHOOSE_MULTI_FILE_CODE = 20006;
    public static final int CHOOSE_MULTI_PICTURE_CODE = 20007;

    private final static String TAG = "FileUtil";

    /**
     * Same form as getFileHeader output: eight uppercase hex digits for the first four bytes, so
     * the two strings can be compared with equals.
     */
    public final static String GIF_HEADER = "47494638";

    /**
     * Message.what values that the worker thread in toTextFile sets and mHandler checks.
     */
    public static final int SUCCESS_CODE = 200;
    public static final int FAILED_CODE = 401;
    /**
     * Fallback upload limits: the string is in megabytes for display, and the int is the same
     * limit in bytes (50 * 1024 * 1024 = 52428800), which fits in an int.
     */
    public static final String DEF_FILE_UPLOAD_MAX_SIZE = "50"; // Unit: MB
    public static final int DEF_FILE_UPLOAD_MAX_SIZE_BYTES = 50 * 1024 * 1024; // Unit: bytes

    /**
     * Target of the last takeCamera call. It is static and shared, so getFilePath returns only the
     * most recent capture path, and it stays null until takeCamera runs once.
     */
    private static File file = null;
    /**
     * Listener for the asynchronous toTextFile. Each call overwrites it, so a result still pending
     * from an earlier call goes to whichever listener was set last.
     */
    private static OnChatTxtFileListener onChatTxtFileListener;
    public static void chooseFile(final Activity act) {

        chooseFile(act, CHOOSE_FILE_CODE);
    }

    public static void chooseFile(Activity act, int requestCode) {

        // If permission is missing, the method only logs and returns. No picker opens and no
        // result arrives, so the caller has to request permission itself.
        if (!checkFilePermission(act)) {

            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, requestCode);
    }

    public static void chooseFileFromCache(Activity act, int requestCode) {

        // The picker opens on the app's external cache subfolder GSdownload only when that folder
        // exists; otherwise the call falls back to the plain picker with the same request code.
        // Neither branch checks permissions itself; the fallback does.
        File file = new File(act.getExternalCacheDir(), "GSdownload");
        if (file.exists()) {

            //create uri
            String encodePath = "content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata%2F" + act.getPackageName() + "%2Fcache%2FGSdownload";
            // The document id is the percent-encoded path under the primary volume ("%3A" is ':'
            // and "%2F" is '/'), so the package name is put in as the folder under Android/data.
            Uri uri = Uri.parse(encodePath);

            //open file manager for app cache directory
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            // Optionally, specify a URI for the file that should appear in the
            // system file picker when it loads.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            act.startActivityForResult(intent, requestCode);

        } else {

            chooseFile(act, requestCode);
        }
    }

    /**
     * file suffix, such [asdf.jpg] -> [asdf, jpg]
     */
    public static String[] getFileSuffix(String fileName) {
        // A null or empty name comes back as a one-element array holding that same value, so
        // callers must check the length before reading index 1.
        if (TextUtils.isEmpty(fileName)) {
            return new String[]{fileName};
        }

        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            // The split is at the last dot: "a.b.jpg" gives ["a.b", "jpg"], a trailing dot as in
            // "asdf." gives only ["asdf"], and ".bashrc" gives ["", "bashrc"].
            if (TextUtils.isEmpty(fileName.substring(i + 1))) {
                return new String[]{fileName.substring(0, i)};
            }

            return new String[]{fileName.substring(0, i), fileName.substring(i + 1)};
        }

        return new String[]{fileName};
    }

    public static void choosePicture(final Activity act) {

        if (!checkFilePermission(act)) {

            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // EXTRA_MIME_TYPES carries the real filter for images and videos; the combined setType
        // string is only a type value on the intent.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.setType("image/*|video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, CHOOSE_PICTURE_CODE);
    }

    public static void chooseImage(final Activity act) {

        // On API 34 and above, no permission is checked before choosing an image, so this always
        // opens the picker there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !checkFilePermission(act)) {

            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        }

        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, CHOOSE_PICTURE_CODE);
    }

    public static void chooseMultiFiles(Activity act) {

        chooseMultiFiles(act, CHOOSE_MULTI_FILE_CODE);
    }

    public static void chooseMultiFiles(Activity act, int requestCode) {

        if (!checkFilePermission(act)) {

            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, requestCode);
    }

    public static void chooseMultiPicture(Activity act) {

        chooseMultiPicture(act, CHOOSE_MULTI_PICTURE_CODE);
    }

    public static void chooseMultiPicture(Activity act, int requestCode) {

        if (!checkFilePermission(act)) {

            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.setType("image/*|video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        act.startActivityForResult(intent, requestCode);
    }

    public static void takeCamera(final Activity act) {

        if (!checkCameraPermission(act)) {

            L.w(TAG, "take camera must require CAMERA permission");
            return;
        }
        // The photo goes under DCIM/Camera in shared storage. The public directory path is also
        // what gets passed to the media scanner below.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        L.i(TAG, "currentTimeMillis: " + System.currentTimeMillis());

        try {

            // createTempFile adds a random part to the "IMG_" prefix. It throws IOException if the
            // DCIM/Camera directory does not exist yet, so that directory is made first.
            File cameraDir = new File(path, "Camera");
            if (!cameraDir.exists()) {

                boolean mkdirs = cameraDir.mkdirs();
                L.d(TAG, "takeCamera: mkdirs %b", mkdirs);
            }
            // The file is stored in the static field before the camera starts, so getFilePath can
            // find it when TAKE_PICTURE_CODE comes back. An IOException here ends in the catch,
            // and no camera is launched.
            file = File.createTempFile("IMG_", ".jpg", cameraDir);

            L.i(TAG, "file path " + file.getAbsolutePath());


            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String packageName = act.getApplicationInfo().packageName;
            L.i(TAG, "packageName: " + packageName);

            // The authority is the package name plus ".files". It must match a FileProvider
            // declared in the manifest, or getUriForFile throws IllegalArgumentException, which
            // this catch does not handle.
            Uri uri = FileProvider.getUriForFile(act,
                    packageName + ".files", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            L.d(TAG, "URI= " + uri);
            // EXTRA_OUTPUT makes the camera write the full image to this URI; the READ grant flag
            // above gives the camera app access to it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // Ask the media scanner to scan the DCIM directory
            MediaScannerConnection.scanFile(act, new String[]{path.getAbsolutePath()},
                    new String[]{"image/jpeg"}, (s, uri1) -> {

                        L.i(TAG, "onScanCompleted" + s);
                    });

            act.startActivityForResult(intent, TAKE_PICTURE_CODE);

            L.d(TAG, "takeCamera: ");

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    private static boolean checkCameraPermission(Activity act) {

        // Every permission listed for the running API level must be granted, and the first missing
        // one returns false. On API 34 and above only CAMERA is checked; on API 33 it is CAMERA
        // plus READ_MEDIA_VIDEO; below that it is CAMERA plus both external storage permissions.
        ArrayList<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(android.Manifest.permission.CAMERA);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            permissions.add(android.Manifest.permission.CAMERA);
            permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO);

        } else {

            permissions.add(android.Manifest.permission.CAMERA);
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        for (String permission : permissions) {

            final int permState = ActivityCompat.checkSelfPermission(act, permission);
            if (permState != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        return true;
    }

    private static boolean checkFilePermission(Activity act) {

        ArrayList<String> permissions = new ArrayList<>();

        // On API 34 and above this returns true at once, without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // On API 33 only READ_MEDIA_VIDEO is checked, even by callers that choose any type of
            // file.
            permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO);
        } else {

            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        for (String permission : permissions) {

            final int permState = ActivityCompat.checkSelfPermission(act, permission);
            if (permState != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        return true;
    }

    public static String getFilePath() {

        // The path is returned even if the camera never wrote the file. When takeCamera has not
        // run, the result is "", not null.
        L.i(TAG, "getFilePath: " + (file != null && file.exists()));
        if (file != null) {

            return file.getAbsolutePath();
        }

        return "";
    }

    /**
     * The extension is everything from the last dot, lowercased, and compared with fixed lists:
     * "Photo.JPG" gives ".jpg", which is a picture icon. Names with no dot or an unknown extension
     * get the unknown icon.
     */
    public static int getFileIcon(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            return R.mipmap.ic_file_unknown_big;
        }

        int pos = fileName.lastIndexOf(".");
        if (pos < 0) {
            return R.mipmap.ic_file_unknown_big;
        }

        String fileType = fileName.substring(pos).toLowerCase();

        if (".jpg".equals(fileType) || ".png".equals(fileType)
                || ".bmp".equals(fileType) || ".jpeg".equals(fileType)) {
            return R.mipmap.ic_file_picture_big;
        } else if (".doc".equals(fileType) || ".docx".equals(fileType)) {
            return R.mipmap.ic_file_doc_big;
        } else if (".txt".equals(fileType)) {
            return R.mipmap.ic_file_txt_big;
        } else if (".ppt".equals(fileType) || ".pptx".equals(fileType)) {
            return R.mipmap.ic_file_ppt_big;
        } else if (".rar".equals(fileType) || ".zip".equals(fileType) || ".gz".equals(fileType)) {
            return R.mipmap.ic_file_zip_big;
        } else if (".mp4".equals(fileType) || ".avi".equals(fileType) || ".3gp".equals(fileType)
                || ".rm".equals(fileType) || ".rmb".equals(fileType) || ".mov".equals(fileType)) {
            return R.mipmap.ic_file_video_big;
        } else if (".mp3".equals(fileType) || ".wav".equals(fileType)) {
            return R.mipmap.ic_file_audio_big;
        } else if (".pdf".equals(fileType)) {
            return R.mipmap.ic_file_pdf_big;
        } else if (".xls".equals(fileType) || ".xlsx".equals(fileType)) {
            return R.mipmap.ic_file_xls_big;
        } else {
            return R.mipmap.ic_file_unknown_big;
        }
    }

    /**
     * Uses 1024-based units with one decimal for KB and MB and two for GB. For example, 1536 gives
     * "1.5KB", 1048576 gives "1.0MB", and 512 gives "512B".
     */
    public static String formatFileSize(long size) {

        DecimalFormat f = new DecimalFormat("#.0");

        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return new DecimalFormat("#").format(size) + "B";
        } else if (size < 1024 * 1024) {
            return f.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return f.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return new DecimalFormat("#.00").format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }

    public static void openFileNew(String path, Context context) {

        L.d(TAG, "openFileNew: path: %s", path);
        File file = new File(path);
        // The same ".files" authority as takeCamera. This call is outside the try, so an unmapped
        // path throws to the caller.
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".files", file);

        String type = AndroidFileUtil.getMIMEtype(path);
        // The grant goes to this app's own package. The read flag on the intent is what passes
        // access to the viewer app.
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);

        try {

            List<ResolveInfo> resInfoList =
                    context.getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

            L.d(TAG, "list size: " + resInfoList.size());
            if (resInfoList.size() <= 0) {

                intent.setDataAndType(uri, "*/*");
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            L.e(TAG, "open file error: " + e);
        }
    }

    private static boolean isInstallApk(String path) {

        return !TextUtils.isEmpty(path);
    }

    private static void openInstallApkDir(Context context, String path) {

        L.d(TAG, "openInstallApkDir: %s", path);
        String encode = new File(Environment.getExternalStorageDirectory(), "Android/data").getAbsolutePath();
        L.d(TAG, "openInstallApkDir: %s", encode);
        String[] split = path.split(encode);

        String encodePath = "content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata" + (split.length > 1 ? split[1].replace("/", "%2F") : "");
        Uri uri = Uri.parse(encodePath);

        //open file manager for app data directory
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        if (context instanceof Activity) {

            ((Activity) context).startActivityForResult(intent, 600);
        } else {

            context.startActivity(intent);
        }
    }

    /**
     * Created with the main looper, so listener callbacks from toTextFile always run on the UI
     * thread. Returning true marks the message handled. what codes other than the two known ones
     * are ignored, and so is every message when no listener is set.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {

        L.i(TAG, "what: %d", message.what);

        if (onChatTxtFileListener != null) {
            if (message.what == SUCCESS_CODE) {
                File file = (File) message.obj;
                onChatTxtFileListener.onChatTxtFile(true, file);
            } else if (message.what == FAILED_CODE) {
                onChatTxtFileListener.onChatTxtFile(false, null);
            }
        }

        return true;
    });

    public static void toTextFile(Activity activity, CharSequence chars, OnChatTxtFileListener mOnChatTxtFileListener) {
        // Empty text or a null activity returns without touching the listener, so no callback is
        // ever made for that call.
        if (TextUtils.isEmpty(chars) || activity == null) {
            return;
        }

        onChatTxtFileListener = mOnChatTxtFileListener;
        // Named after the current time in milliseconds, so two calls in the same millisecond would
        // share one file name.
        String fileName = System.currentTimeMillis() + ".txt";
        File cacheDir = activity.getCacheDir();
        File file = new File(cacheDir, fileName);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                L.i(TAG, "mkdirs: %b", mkdirs);
            }
        }

        // The message is taken from the pool on the calling thread with mHandler as its target.
        // The worker only sets what and sends it, and sending from finally means exactly one
        // success or failure callback follows each write that starts.
        Message msg = Message.obtain(mHandler);
        msg.obj = file;
        new Thread(() -> {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = chars.toString().getBytes();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.getAbsolutePath());
                fos.write(bytes);
                fos.flush();

                msg.what = SUCCESS_CODE;
            } catch (IOException ioException) {
                ioException.printStackTrace();

                msg.what = FAILED_CODE;
            } finally {
                msg.sendToTarget();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking variant that writes on the calling thread and returns the file. It returns null for
     * empty text, a null context or an IOException.
     */
    public static File toTextFile(Context context, CharSequence chars) {
        if (!TextUtils.isEmpty(chars) && context != null) {
            FileOutputStream fileos = null;
            String fileName = System.currentTimeMillis() + ".txt";
            File cacheDir = context.getCacheDir();
            File file = new File(cacheDir, fileName);

            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    boolean mkdirs = parentFile.mkdirs();
                    L.i(TAG, "mkdirs: %b", mkdirs);
                }
            }

            byte[] bytes = chars.toString().getBytes();
            try {
                fileos = new FileOutputStream(file.getAbsolutePath());
                fileos.write(bytes);
                fileos.flush();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileos != null) {
                    try {
                        fileos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Returns the provider's DISPLAY_NAME for the URI. It gives "" when the cursor is null, and
     * also when the cursor is empty or the column is missing, because those throw inside the try
     * and are caught.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName = "";
        try {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    fileName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Keeps only what follows the last '/': "a/b/c.txt" gives "c.txt". With no slash the index is
     * -1, so the whole string is returned.
     */
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = filename.lastIndexOf('/');
        return filename.substring(index + 1);
    }

    /**
     * Returns a new empty file whose name did not exist in the directory. If the name is taken, a
     * counter goes before the extension: "report.pdf" becomes "report(1).pdf", then
     * "report(2).pdf", and so on.
     */
    public static File generateFileName(String name, File directory) {
        if (name == null) {
            return null;
        }

        boolean exist;
        File file = new File(directory, name);
        if (file.exists()) {
            String nameWithoutExt = name;
            String extName = "";
            int i = name.lastIndexOf('.');
            // A dot at index 0 does not count as an extension, so ".hidden" becomes ".hidden(1)"
            // rather than "(1).hidden".
            if (i > 0) {
                nameWithoutExt = name.substring(0, i);
                extName = name.substring(i);
            }

            int index = 0;
            do {
                index++;
                name = nameWithoutExt + '(' + index + ')' + extName;
                file = new File(directory, name);
            } while (file.exists());
        }

        try {
            exist = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // createNewFile returns false if something else created the name after the exists() check,
        // and that case also yields null.
        if (!exist) {
            return null;
        }

        return file;
    }

    public static boolean copyUri(Context context, Uri uri, File outPutFile) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // A provider that returns a null stream is reported as success, and the output file is
            // never opened or written.
            if (null == inputStream) {
                return true;
            }
            fileOutputStream = new FileOutputStream(outPutFile);

            // 8 MB buffer per read. The loop stops at the first read that returns 0 or -1.
            byte[] bytes = new byte[1024 * 1024 * 8];
            int length;
            while ((length = inputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, length);
            }
            return true;
        } catch (Exception e) {
            L.e(TAG, "copyUri: %s", e);
            e.printStackTrace();
            return false;
        } finally {
            CloseableUtils.close(fileOutputStream, inputStream);
        }
    }

    public static boolean copyFile(File sourceFile, File destinationFile) {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destinationFile);

            // 1 KB buffer. Both streams are closed in finally, whether the copy succeeds or fails.
            byte[] bytes = new byte[1024];
            int length;
            while ((length = fileInputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, length);
            }
            return true;
        } catch (Exception e) {
            L.e(TAG, "copyFile: %s", e);
            e.printStackTrace();
            return false;
        } finally {
            CloseableUtils.close(fileOutputStream, fileInputStream);
        }
    }

    public static String getTempFileName(Context context, Uri uri) {
        String name = getName(getFileName(context, uri));
        // An empty display name, or a bare "." or "..", is replaced by a timestamp name, so the
        // file created later has a usable name.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {

            return getDefFileName(0);
        }

        return name;
    }

    public static File tempFile(Context context, Uri uri) {

        return tempFile(context, getTempFileName(context, uri));
    }

    public static File tempFile(Context context, String name) {

        // Temporary copies live in the "chat" folder of the app's external cache. generateFileName
        // keeps each new copy from replacing an earlier one with the same name.
        File tempDir = new File(context.getExternalCacheDir(), "chat");
        if (!tempDir.exists()) {

            boolean mkdirs = tempDir.mkdirs();
            L.d(TAG, "tempFile: mkdirs %b", mkdirs);
        }

        return FileUtil.generateFileName(name, tempDir);
    }

    public static String getDefFileName(int index) {

        // The format is date, time and milliseconds, then an underscore and the index, for example
        // "yyyyMMdd_HHmmssSSS_0". The English locale keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(new Date()) + "_" + index;
    }

    /**
     * Returns the limit in bytes. The SDK value is in megabytes, so a server value of "20" gives
     * 20 * 1024 * 1024 = 20971520, and a missing or failing value leaves the 50 MB default.
     */
    public static long maxFileSize(Context context) {

        IMSDK instance = IMSDK.instance(context);
        long maxFileSize = 50;
        IMInfoEntity info = instance.getInfo(0);
        if (info != null) {

            try {

                String infoMaxFileSize = info.getMaxFileSize();
                if (!TextUtils.isEmpty(infoMaxFileSize)) {

                    maxFileSize = IMUtil.safeLong(infoMaxFileSize);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return maxFileSize * 1024 * 1024;
    }

    /**
     * Returns the same limit as raw megabyte text for display, without parsing, so it may differ
     * from maxFileSize when the SDK string is not a plain number.
     */
    public static String maxFileSizeString(Context context) {

        IMSDK instance = IMSDK.instance(context);
        String maxFileSize = DEF_FILE_UPLOAD_MAX_SIZE;
        IMInfoEntity info = instance.getInfo(0);
        if (info != null) {

            String infoMaxFileSize = info.getMaxFileSize();
            if (!TextUtils.isEmpty(infoMaxFileSize)) {

                maxFileSize = infoMaxFileSize;
            }
        }

        return maxFileSize;
    }

    /**
     * Tri-state result: TRUE if the file is over the limit, FALSE if it is within it, and null if
     * the stream could not be opened or read. The size comes from fileLength(), which prefers the
     * provider's SIZE column over available(). A null stream counts as size 0, which
     * means not limited.
     */
    public static Boolean isLengthLimited(Context context, Uri uri) {

        InputStream inputStream = null;

        try {

            // The stream is opened only to check that the URI can be read. The size itself comes
            // from fileLength, and a failed open, such as FileNotFoundException, leads to the null
            // result.
            inputStream = context.getContentResolver().openInputStream(uri);

            long maxFileSize = maxFileSize(context);

            long size = 0;
            if (inputStream != null) {

                size = fileLength(context, uri);
                L.d(TAG, "available size: %d, max file size: %d", size, maxFileSize);
                inputStream.close();
            }

            return size > maxFileSize;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the provider's SIZE column first. A missing row, null size or value of 0 or less falls
     * back to InputStream.available(), which counts only the bytes readable without blocking. A
     * provider without a SIZE column makes getColumnIndexOrThrow throw IllegalArgumentException to
     * the caller.
     */
    public static long fileLength(Context context, Uri uri) throws IOException {

        InputStream inputStream = null;

        long size;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {

                size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            } else {

                size = 0;
            }

            L.d(TAG, "fileLength: %d", size);

            if (size <= 0) {

                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {

                    size = inputStream.available();
                }
                CloseableUtils.close(inputStream);
                L.d(TAG, "fileLength: %d", size);
            }
        }

        return size;
    }

    /**
     * Reads up to four bytes and returns them as uppercase hex, two digits per byte, for example
     * 0x0A becomes "0A". Bytes past the end of a shorter file stay 0 and show as "00". An open
     * failure returns null.
     */
    public static String getFileHeader(String filePath) {

        FileInputStream is = null;
        String hcode = null;
        try {

            is = new FileInputStream(filePath);
            byte[] b = new byte[4];
            int read = is.read(b, 0, b.length);
            L.d(TAG, "getFileHeader: read length %d", read);

            hcode = bytesToHexString(b);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(is);
        }
        return hcode;
    }

    public static String getFileTypeFromHeader(String filePath) {

        FileInputStream is = null;
        String type = "";
        try {

            is = new FileInputStream(filePath);
            byte[] b = new byte[4];
            // The first four bytes are read only to skip them; the next eight are decoded as
            // ASCII. A short file leaves zero bytes, which become NUL characters in the result.
            // Any failure returns "".
            int read = is.read(b, 0, b.length);

            byte[] b1 = new byte[8];
            int read1 = is.read(b1, 0, b1.length);
            L.d(TAG, "getFileTypeFromHeader: read: %d, read1: %d", read, read1);

            type = new String(b1, StandardCharsets.US_ASCII);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(is);
        }
        return type;
    }

    private static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {

            for (byte b : src) {

                // Masking with 0xFF turns negative bytes into 0 to 255 before hex conversion, so
                // 0xFF becomes "FF" and not a sign-extended value.
                int v = b & 0xFF;
                String hv = Integer.toHexString(v).toUpperCase();

                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }

                stringBuilder.append(hv);
            }

            return stringBuilder.toString();
        }

        // An empty or null array gives null, not "".
        return null;
    }

    /**
     * Loads the whole file into memory in 8 KB reads and wraps the bytes. Any failure returns
     * null.
     */
    public static ByteBuffer fileToByteBuffer(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get(filePath));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192]; // Buffer size of 8 KB
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            byte[] allBytes = byteArrayOutputStream.toByteArray();
            return ByteBuffer.wrap(allBytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(inputStream);
        }
        return null;
    }

    /**
     * Only the "timezone" folder under the app's internal files directory is created. The returned
     * File for the id is not created, and an id containing '/' names a nested path whose parent
     * folder is not made here.
     */
    public static File getTimeZoneFile(Context context, String timeZoneId) {

        L.d(TAG, "getTimeZoneFile: %s", timeZoneId);
        File location = context.getFilesDir();
        File file = new File(location, "timezone");
        if (!file.exists()) {

            boolean mkdir = file.mkdir();
            L.d(TAG, "getTimeZoneFile: %b", mkdir);
        }

        File timeZoneFile = new File(file, timeZoneId);
        L.d(TAG, "getTimeZoneFile path: %s", timeZoneFile.getAbsolutePath());

        return timeZoneFile;
    }

    /**
     * Removes the whole timezone folder and everything in it through the recursive deleteFile.
     */
    public static void deleteTimeZoneFile(Context context) {

        File location = context.getFilesDir();
        File file = new File(location, "timezone");
        if (file.exists()) {

            deleteFile(file);
            L.d(TAG, "deleteTimeZoneFile: %b", !file.exists());
        }
    }

    public static String formatSize(long size) {
        try {

            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // The unit index is floor(log base 1024 of size): 1536 gives index 1 and "1.5 KB". For
            // size 0, log10 is negative infinity and the index lookup throws, so the catch returns
            // "0".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,###.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + size;
    }

    /**
     * Recursive deletion, delete all files in this folder
     *
     * @param f the same as file
     */
    public static void deleteFile(File f) {

        // Deletes children depth-first before their parent, because a non-empty directory cannot
        // be deleted. delete() results are not checked, so anything that fails to delete is left
        // in place silently.
        L.d(TAG, "deleteFile:" + f);
        if (f.isFile()) { //If file is file
            f.delete();
            return;
        }

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null on an I/O error. That case and an empty folder both try to
            // delete the folder directly.
            if (files == null || files.length == 0) { // empty
                f.delete();
                return;
            }
            for (File f2 : files) {
                deleteFile(f2); //File Loop
            }
            f.delete();
        }
    }

    public static long getAvailableBytes() {

        // Free space usable by the app on the primary external storage volume. isSizeEnough and
        // isSizeNotEnough are exact opposites built on this one reading.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static boolean isSizeEnough(long size) {

        return getAvailableBytes() >= size;
    }

    public static boolean isSizeNotEnough(long size) {

        return getAvailableBytes() < size;
    }

    public static File getCropFile(Context context) {

        File file;
        // The file name is fixed, so each call returns the same path and a new crop overwrites the
        // previous one. On API 34 and above it is in the app's external cache; below that it sits
        // under Android/ at the root of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            file = new File(context.getExternalCacheDir(), "avatarTemp.jpg");
        } else {

            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Android" +
                    File.separator + "avatarTemp.jpg");

            // The broadcast asks the media scanner to index this path. It runs before any image
            // has been written there.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }

        return file;
    }
}

/*
 * Helpers for a chat screen that pick files and pictures, start the camera for a photo or a
 * 15-second video, turn the Uris those activities return into file paths (or copies in the cache),
 * and write text into a cache txt file. Picking and capture need a round trip through the caller:
 * each launcher first checks runtime permissions and returns early if a request was fired, and
 * results come back under the request codes below. takeCamera and recordVideo store their target
 * in the static file field, which getFilePath reads once the result arrives. toTextFile writes on
 * a worker thread and reports through the main-thread handler to a statically held listener. Size
 * helpers compare Uri content with a limit from server info, falling back to 50 MB.
 */
package com.cynonex.chat.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cynonex.chat.listener.OnChatTxtFileListener;
import com.cynonex.chat.ui.R;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.IMInfoEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static. The class keeps two pieces of shared state, the capture target file and
 * the text-file listener, and each new call replaces what an earlier call stored.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * Absolute directory used by getPathFromRemoteUri as its copy target; created on demand by
     * createFile.
     */
    public static final String FILE_TEMP = "/sdcard/Wave/temp";

    /**
     * Message.what values handled by mHandler; a SUCCESS_CODE message also carries the written
     * File in obj.
     */
    public static final int SUCCESS_CODE = 200;
    public static final int FAILED_CODE = 401;
    /**
     * Request codes passed to ActivityCompat.requestPermissions, so the caller's
     * onRequestPermissionsResult can tell which action to retry; both camera launchers use
     * TAKE_PICTURE_PERMISSION_CODE.
     */
    public static final int TAKE_PICTURE_PERMISSION_CODE = 60001;
    public static final int CHOOSE_FILE_PERMISSION_CODE = 60002;
    public static final int CHOOSE_PICTURE_PERMISSION_CODE = 60003;
    public static final int TO_TXT_FILE_PERMISSION_CODE = 60004;

    /**
     * Request codes passed to startActivityForResult; recordVideo also reports under
     * TAKE_PICTURE_CODE.
     */
    public final static int CHOOSE_FILE_CODE = 20001;
    public final static int CHOOSE_PICTURE_CODE = 20002;
    public final static int TAKE_PICTURE_CODE = 20003;

    /**
     * Target of the most recent takeCamera or recordVideo call; getFilePath reads it after the
     * capture activity returns.
     */
    private static File file;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, returned by maxFileSize when the server value is
     * missing or unreadable.
     */
    public final static int FILE_UPLOAD_MAX_SIZE = 50 * 1024 * 1024; // default file upload max size 50M

    /**
     * Set by toTextFile and read by mHandler on the main thread; a second toTextFile call before
     * the first finishes sends both results to the newer listener.
     */
    private static OnChatTxtFileListener onChatTxtFileListener;
    /**
     * Bound to the main looper so the listener runs on the UI thread even though toTextFile writes
     * on a worker thread. Messages with other what values are consumed without a callback, because
     * the handler always returns true.
     */
    private final static Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        L.i(TAG, "what: %d", msg.what);
        if (onChatTxtFileListener != null) {
            if (msg.what == SUCCESS_CODE) {
                File finalFile = (File) msg.obj;
                onChatTxtFileListener.onChatTxtFile(true, finalFile);
            } else if (msg.what == FAILED_CODE) {
                onChatTxtFileListener.onChatTxtFile(false, null);
            }
        }
        return true;
    });

    // choose file
    public static void chooseFile(Activity activity) {
        // checkFilePermission both checks and fires the request, so a false result means the
        // caller has to call chooseFile again after the user grants access.
        if (!checkFilePermission(activity, CHOOSE_FILE_PERMISSION_CODE)) {
            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }
        // CATEGORY_OPENABLE limits the picker to Uris that can be opened as streams; the chosen
        // Uri arrives in onActivityResult under CHOOSE_FILE_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//选择任意类型文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, CHOOSE_FILE_CODE);
    }

    /**
     * Splits at the last dot in the whole string, directory parts included: "a/b.txt" gives
     * ["a/b", "txt"], "abc" gives ["abc"], and an empty or null path gives a one-element array
     * holding that same value.
     */
    public static String[] getFileSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return new String[]{path};
        }
        int index = path.lastIndexOf(".");
        if (index != -1) {
            // A trailing dot yields only the part before it ("a." gives ["a"]), so callers must
            // check the array length before reading index 1.
            if (TextUtils.isEmpty(path.substring(index + 1))) {
                return new String[]{path.substring(0, index)};
            } else {
                return new String[]{path.substring(0, index), path.substring(index + 1)};
            }
        } else {
            return new String[]{path};
        }
    }

    // choose picture
    public static void choosePicture(Activity activity) {
        // Same flow as chooseFile, but the picker is limited to images and the result arrives
        // under CHOOSE_PICTURE_CODE.
        if (!checkFilePermission(activity, CHOOSE_PICTURE_PERMISSION_CODE)) {
            L.w(TAG, "choose file must require READ_EXTERNAL_STORAGE permission");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");//选择图片
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, CHOOSE_PICTURE_CODE);
    }

    // take a photo
    public static void takeCamera(Activity activity) {
        // Camera, write and read storage permissions are checked together; any missing one fires a
        // request and aborts this call.
        if (!checkCameraPermission(activity)) {
            L.w(TAG, "take camera must require CAMERA permission");
            return;
        }
        // The photo goes into the public DCIM/Camera directory, which is created if absent.
        File file_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        long currentTimeMillis = System.currentTimeMillis();
        L.i(TAG, "currentTimeMillis: " + currentTimeMillis);
        try {
            File cameraDir = new File(file_dir, "Camera");
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            // createTempFile inserts a random part between "IMG_" and ".jpg", so repeated captures
            // get distinct names. Storing it in the static field lets getFilePath report it later.
            // If this throws, no intent is started and the field keeps its previous value.
            file = File.createTempFile("IMG_", ".jpg", cameraDir);
            L.i(TAG, "file path " + file.getAbsolutePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String pkn = activity.getApplicationInfo().packageName;
            L.i(TAG, "packageName: " + pkn);
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(activity, pkn + ".files", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                photoURI = Uri.fromFile(file);
            }
            L.d(TAG, "URI= " + photoURI);
            // EXTRA_OUTPUT asks the camera app to write the full image to this Uri rather than
            // return a small bitmap in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Asks the media scanner to scan the DCIM directory path as image/jpeg; the completion
            // callback only logs.
            MediaScannerConnection.scanFile(activity, new String[] {
                            file_dir.getAbsolutePath()}, new String[] {"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            L.i(TAG, "onScanCompleted" + path);
                        }
                    });
            // The result arrives under TAKE_PICTURE_CODE; the caller then uses getFilePath to find
            // the image.
            activity.startActivityForResult(intent, TAKE_PICTURE_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录制视频
     */
    public static void recordVideo(Activity activity) {
        // Same permission and file-provider flow as takeCamera, but it starts a video capture.
        if (!checkCameraPermission(activity)) {
            L.w(TAG, "take camera must require CAMERA permission");
            return;
        }
        File file_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        long currentTimeMillis = System.currentTimeMillis();
        L.i(TAG, "currentTimeMillis: " + currentTimeMillis);
        try {
            File cameraDir = new File(file_dir, "Camera");
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            // Stored in the same static field as photos, so a later takeCamera call replaces this
            // path.
            file = File.createTempFile("Video_", ".avi", cameraDir);
            L.i(TAG, "file path " + file.getAbsolutePath());
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            String pkn = activity.getApplicationInfo().packageName;
            L.i(TAG, "packageName: " + pkn);
            Uri fileURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileURI = FileProvider.getUriForFile(activity, pkn + ".files", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                fileURI = Uri.fromFile(file);
            }
            L.d(TAG, "URI= " + fileURI);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI);
            // The value 1 of EXTRA_VIDEO_QUALITY selects high quality (0 is low), and
            // EXTRA_DURATION_LIMIT is given in seconds, so recording stops after 15 seconds.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);// 设置视频质量
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);// 设置最大录制时间
            // Shares TAKE_PICTURE_CODE with photos, so the result code alone does not tell the
            // caller whether a photo or a video was taken; the path from getFilePath does.
            activity.startActivityForResult(intent, TAKE_PICTURE_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true. Otherwise it
     * collects each missing permission, requests them all in one dialog, and returns false. The
     * request is asynchronous, so false only means the caller has to retry after the user answers.
     */
    private static boolean checkCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasCameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            boolean hasWritePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            boolean hasReadPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            List<String> permissions = new ArrayList<>();
            ArrayList<String> permissionsRequest = new ArrayList<>();
            if (!hasCameraPermission) {
                permissions.add(Manifest.permission.CAMERA);
                permissionsRequest.add(Manifest.permission.CAMERA);
            }
            if (!hasWritePermission) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionsRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!hasReadPermission) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Both lists always hold the same entries; access counts as present only when none of
            // the three is missing.
            boolean hasPermission = !(permissions.size() > 0);
            if (permissionsRequest.size() > 0) {
                ActivityCompat.requestPermissions(activity,
                        permissionsRequest.toArray(new String[0]),
                        TAKE_PICTURE_PERMISSION_CODE);
            }
            return hasPermission;
        } else {
            return true;
        }
    }

    /**
     * Same logic as checkCameraPermission for read and write storage only. The request code comes
     * from the caller so each action can be retried from onRequestPermissionsResult.
     */
    private static boolean checkFilePermission(Activity activity, int code) {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasWritePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            boolean hasReadPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            List<String> permissions = new ArrayList<>();
            ArrayList<String> permissionsRequest = new ArrayList<>();
            if (!hasWritePermission) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionsRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!hasReadPermission) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            boolean hasPermission = !(permissions.size() > 0);
            if (permissionsRequest.size() > 0) {
                String[] arrayString = permissionsRequest.toArray(new String[0]);
                ActivityCompat.requestPermissions(activity, arrayString, code);
            }
            return hasPermission;
        } else {
            return true;
        }
    }

    /**
     * Returns the absolute path of the last capture target, or "" if none was created yet. The
     * path is returned even when the file does not exist, as after a cancelled capture; existence
     * is only logged.
     */
    public static String getFilePath() {
        L.i(TAG , "getFilePath: " + (file != null && file.exists()));
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * Maps a Uri to a filesystem path in this order: document Uris from API 19 by provider
     * authority, then file: Uris, then content: Uris, then a plain _data query. It returns "" for
     * a null context or Uri and for unrecognised ids, and it may return null when a lookup finds
     * no row or the file is missing.
     */
    public static String getIntentFilePath(Context context, Uri uri) {
        String filePath = "";
        if (context == null || uri == null) {
            return filePath;
        }
        L.i(TAG, "Authority: %s, path: %s", uri.getAuthority(), uri.getPath());
        if ((Build.VERSION.SDK_INT >= 19) && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // External storage ids look like "primary:Download/a.pdf", which maps to the external
            // storage directory + "/Download/a.pdf". A "home" prefix maps into the public
            // Documents directory, and any other prefix leaves the result as "".
            if (isExternalStorageDocument(uri)) { //判断是否为外部存储提供者Uri
                String[] split = docId.split(":");
                if (split.length >= 2) {
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        String path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        filePath = path;
                    } else if ("home".equalsIgnoreCase(type)) {
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + split[1];
                        filePath = path;
                    }
                }
            } else if (isDownloadsDocument(uri)) { //判断是否为下载类型Uri
                // A "raw:" id already holds the absolute path:
                // "raw:/storage/emulated/0/Download/a.pdf" returns
                // "/storage/emulated/0/Download/a.pdf".
                if(docId.startsWith("raw:")){
                    return docId.replaceFirst("raw:","");
                }
                // A numeric id is appended to each download content Uri in turn, and the first
                // non-null _data value is returned.
                String[] contentUriPrefixesToTry = new String[]{"content://downloads/public_downloads", "content://downloads/my_downloads"};
                for (String contentUriPrefix :
                        contentUriPrefixesToTry) {
                    try {
                        // Long.parseLong throws NumberFormatException for an id such as "msf:123",
                        // which sends control to the catch block below.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.parseLong(docId));
                        String path = getDataColumn(context, contentUri, null, null); //通过 ContentProvider 查询文件路径
                        L.d(TAG, "&&******************"+path);
                        if (path != null) {
                            return path;
                        }
                    } catch (Exception e) {
                        //Path could not be retrieved using ContentProvider
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On API 29 and later the id is looked up in MediaStore.Downloads
                            // instead: "msf:123" splits into ["msf", "123"] and is queried as
                            // _id=123. The loop goes on afterwards, so the lookup runs once per
                            // prefix and the last result stays in filePath. Below API 29, filePath
                            // stays "".
                            Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                            String[] split = docId.split(":");
                            String selection = "";
                            String[] selectionArgs = null;
                            // The selection is set only for "msf" ids; for other prefixes no
                            // query is made.
                            if("msf".equals(split[0])){
                                selection = "_id" + "=?";
                            }
                            if (split.length > 1 && !selection.isEmpty()) {
                                selectionArgs = new String[]{split[1]};
                                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            } else if (isMediaDocument(uri)) { // MediaProvider
                // Media类型的Uri
                String[] split = docId.split(":");
                // Ids like "image:42" select a media collection by their type and query the row
                // with _id=42.
                if (split.length >= 2) {
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else if("document".equals(type)){
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    String selection = "_id=?";           //通过 ContentProvider 查询文件路径
                    String[] selectionArgs = new String[]{split[1]};
                    String path = getDataColumn(context, contentUri, selection, selectionArgs);
                    filePath = path;
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) { //判断Uri是否为File类型的
            // 直接返回路径
            filePath = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) { //判断Uri是否为Content类型的
            // For the authority matched by isGooglePhotosUri, the last path segment of the Uri is
            // taken as the path.
            if (isGooglePhotosUri(uri)) {
                filePath = uri.getLastPathSegment();
            } else if (isQQMediaDocument(uri)) {
                // substring(10) drops the first ten characters of the Uri path and resolves the
                // rest under external storage: "/abcdefghi/Download/a.pdf" becomes
                // "/Download/a.pdf". If that file does not exist, the result is null.
                String path = uri.getPath();
                File fileDir = Environment.getExternalStorageDirectory();
                if (path != null) {
                    File file = new File(fileDir, path.substring(10));
                    if (file.exists()) {
                        filePath = file.toString();
                    } else { filePath = null; }
                }
            } else {
                // 使用remote 地址 通过 ContentProvider 查询文件
                filePath = getDataColumn(context, uri, null, null);
            }
        } else {
            // 如果既不是File也不是Content类型的，一般不会存在，但以防万一还是做以下处理
            filePath = getDataColumn(context, uri, null, null); //通过 ContentProvider 查询文件路径
        }
        // The result can be "", null or a path, so callers should test for both empty and null.
        return filePath;
    }



    /**
     *  根据Uri， 使用ContentProvider 以及 selection, selectionArgs 查询数据库，并返回结果
     *
     * @param context                上下文
     * @param uri                    目标uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Asks only for the _data column and returns the first row's value, or null when the query
        // returns no cursor or no rows. Any exception, such as a provider without that column,
        // falls back to getFPUriToPath, which may copy the content into the cache and return the
        // copy's path.
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        String manufacturer = Build.MODEL;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            L.d(TAG, "getDataColumn Exception :" + e);
            String filePath = getFPUriToPath(context, uri);
            return filePath;
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 判断Uri是否为外部ExternalStorageProviders文档类型
     *
     * @param uri
     * @return
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * 判断Uri是否为下载类型文档
     *
     * @param uri
     * @return
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Media文档类型
     *
     * @param uri
     * @return
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * QQ类型的uri
     * @param uri
     * @return
     */
    public static boolean isQQMediaDocument(Uri uri) {
        return "com.tencent.mtt.fileprovider".equals(uri.getAuthority());
    }

    /**
     * Compares only the Uri authority; getIntentFilePath then uses the last path segment as the
     * path.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Tries two ways and returns "" if both fail. First it copies the content into the cache
     * documents folder through filePath. Then it finds an installed provider whose authority
     * matches the Uri and whose class is FileProvider, and uses reflection to map the Uri back to
     * a File through FileProvider's private path strategy.
     */
    private static String getFPUriToPath(Context context, Uri uri){
        String filePath = filePath(context, uri);
        // A successful copy wins, so the reflection search runs only when no name or copy could be
        // obtained.
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_PROVIDERS fills info.providers for each package; on API 30 and later the list
            // may hold only packages visible to this app.
            List<PackageInfo> packInfos = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos != null) {
                String metaKey = FileProvider.class.getName();
                Iterator<PackageInfo> iterator = packInfos.iterator();
                while (iterator.hasNext()) {
                    PackageInfo info = iterator.next();
                    ProviderInfo[] providerInfos = info.providers;
                    if (providerInfos != null) {
                        for (ProviderInfo providerInfo : providerInfos) {
                            if (uri.getAuthority().equals(providerInfo.authority)) {
                                if (providerInfo.name.equalsIgnoreCase(metaKey)) {
                                    try {
                                        Method method =
                                                FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                        method.setAccessible(true);
                                        // getPathStrategy is static, so it is invoked with a null
                                        // receiver. The PathStrategy it returns then resolves the
                                        // Uri to a File through its private getFileForUri.
                                        Object invoke = method.invoke(null, context, uri.getAuthority());
                                        if (invoke != null) {
                                            Method getFileForUri = Class.forName(FileProvider.class.getName() + "$PathStrategy")
                                                    .getDeclaredMethod("getFileForUri", Uri.class);
                                            getFileForUri.setAccessible(true);
                                            Object invoke1 = getFileForUri.invoke(invoke, uri);
                                            if (invoke1 instanceof File) {
                                                return ((File) invoke1).getAbsolutePath();
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The first provider with a matching authority ends the search
                                // within that package, whether or not the reflection succeeded;
                                // other packages are still checked.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 在content://开头的uri中获取图片/视频
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getPathFromRemoteUri(Context context, Uri uri, String fileName) {
        // Copies the Uri's content into FILE_TEMP under the last path segment of fileName,
        // replacing any file with that name. It returns the copy's path, or null if the content
        // could not be opened or copied.
        boolean flag = false;

        // Makes sure the target directory exists before the output stream is opened in it.
        createFile(FILE_TEMP);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        String path = null;
        File file = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            inputStream = resolver.openInputStream(uri);
            file = new File(FILE_TEMP, getName(fileName));
            outputStream = new FileOutputStream(file);
            // openInputStream may return null; flag then stays false and the method returns null.
            if (inputStream != null) {
                copy(inputStream, outputStream);
                flag = true;
            }
        } catch (IOException e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }

        }
        // flag is set only after copy finished, so a failed copy returns null.
        if (flag) {
            path = file.getPath();
        }

        return path;
    }

    /**
     * Streams in 100 KB chunks until read returns -1, then flushes. It never closes either stream;
     * callers close both.
     */
    private static void copy(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[100 * 1024];
        int n = 0;
        while ((n = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, n);
        }
        outputStream.flush();
    }

    /**
     * Creates the directory at path along with missing parents. An existing path is left alone,
     * and the mkdirs result is ignored.
     */
    public static void createFile(final String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Takes the text from the last dot, lowercased, so "Report.PDF" maps to ".pdf" and the PDF
     * icon. An empty path, a path with no dot, or an unlisted extension gets the unknown-file
     * icon.
     */
    public static int getFileIcon(String path) {
        if (TextUtils.isEmpty(path)) {
            return R.mipmap.ic_file_unknown_big;
        }
        int lastIndexOf = path.lastIndexOf(".");
        if (lastIndexOf < 0) {
            return R.mipmap.ic_file_unknown_big;
        }
        String substring = path.substring(lastIndexOf).toLowerCase();
        if (".jpg".equals(substring) || ".png".equals(substring) || ".bmp".equals(substring) || ".jpeg".equals(substring)) {  //比较后缀名
            return R.mipmap.ic_file_picture_big;
        } else if (".doc".equals(substring) || ".docx".equals(substring)) {
            return R.mipmap.ic_file_doc_big;
        } else if (".txt".equals(substring)) {
            return R.mipmap.ic_file_txt_big;
        } else if (".ppt".equals(substring) || ".pptx".equals(substring)) {
            return R.mipmap.ic_file_ppt_big;
        } else if (".rar".equals(substring) || ".zip".equals(substring) || ".gz".equals(substring)) {
            return R.mipmap.ic_file_zip_big;
        } else if (".mp4".equals(substring) || ".avi".equals(substring) || ".3gp".equals(substring)
                || ".rm".equals(substring) || ".rmb".equals(substring) || ".mov".equals(substring)) {
            return R.mipmap.ic_file_video_big;
        } else if (".mp3".equals(substring) || ".wav".equals(substring)) {
            return R.mipmap.ic_file_audio_big;
        } else if (".pdf".equals(substring)) {
            return R.mipmap.ic_file_pdf_big;
        } else if (".xls".equals(substring) || ".xlsx".equals(substring)) {
            return R.mipmap.ic_file_xls_big;
        }
        return R.mipmap.ic_file_unknown_big;
    }

    /**
     * Thresholds are 1024, 1024² (1048576) and 1024³ (1073741824). For example, 512 gives "512B",
     * 1536 gives "1.5KB", 5,000,000 gives "4.8MB" (4.768...), and 3,221,225,472 gives "3.00GB".
     * 1048575 bytes rounds to "1024.0KB". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.0");
        if (size == 0) {
            return "0B";
        }

        if (size < 1024) {
            double data = size;
            return new DecimalFormat("#").format(data) + "B";
        } else if (size < 1048576) {
            double data = (double) size / 1024;
            return df.format(data) + "KB";
        } else if (size < 1073741824) {
            double data = (double) size / 1048576;
            return df.format(data) + "MB";
        } else {
            double data = (double) size / 1073741824;
            return new DecimalFormat("#.00").format(data) + "GB";
        }
    }

    public static void openFileNew(String path, Context context) {
        L.d(TAG, "openFileNew: path: %s", path);
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        } else {
            uri = Uri.fromFile(file);
        }
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String type = AndroidFileUtil.getMIMEtype(path);
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    /**
     * create a txt file named by the current time in the app cache directory
     */
    public static void toTextFile(Activity activity, CharSequence content, OnChatTxtFileListener listener) {
        // Returns with no callback when the content is empty, the activity is null, or storage
        // permission is missing; in the last case a request under TO_TXT_FILE_PERMISSION_CODE has
        // been fired.
        if (TextUtils.isEmpty(content) || activity == null) {
            return;
        }
        if (!checkFilePermission(activity, FileUtil.TO_TXT_FILE_PERMISSION_CODE)) {
            return;
        }
        // The listener is stored before the thread starts so mHandler can find it when the
        // worker's message arrives.
        onChatTxtFileListener = listener;
        // Named by the current time in milliseconds; two calls within the same millisecond produce
        // the same name, and the later write replaces the earlier file.
        String fileName = System.currentTimeMillis() + ".txt";
        File cacheDir = activity.getCacheDir();
        File file = new File(cacheDir, fileName);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            boolean mkdirs = parentFile.mkdirs();
            L.i(TAG, "mkdirs: %b", mkdirs);
        }
        // Message.obtain(mHandler) sets the target, so sendToTarget on the worker thread delivers
        // to the main-thread handler. obj is set here, and what is set by the worker once the
        // outcome is known.
        Message message = Message.obtain(mHandler);
        message.obj = file;
        new Thread(() -> {
            FileOutputStream fileOutputStream = null;
            try {
                // getBytes with no charset uses the platform default, which is UTF-8 on Android.
                byte[] bytes = content.toString().getBytes();
                fileOutputStream = new FileOutputStream(file.getAbsolutePath());
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                message.what = SUCCESS_CODE;
                message.sendToTarget();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Failure messages still carry the File in obj, but the handler passes null to the
                // listener for FAILED_CODE.
                message.what = FAILED_CODE;
                message.sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                message.what = FAILED_CODE;
                message.sendToTarget();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the Uri's content to a uniquely named file in the cache "documents" folder and
     * returns its path, or "" if no name or file could be obtained or the copy failed.
     */
    private static String filePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // getFileName returns "" or null when the provider gives no display name. A null name
        // makes generateFileName return null, so this method returns "".
        String fileName = getFileName(context, uri);
        L.i(TAG, "fileName: %s", fileName);
        File cacheDir = getDocumentCacheDir(context);
        L.i(TAG, "cacheDir: %s", cacheDir.getAbsolutePath());
        File file = generateFileName(fileName, cacheDir);
        if (file != null) {
            String destinationPath = file.getAbsolutePath();
            L.i(TAG, "destinationPath: %s", destinationPath);
            if (!TextUtils.isEmpty(destinationPath)) {
                saveFileFromUri(context, uri, destinationPath);
                // Checks existence because saveFileFromUri deletes the destination when the copy
                // fails.
                return file.exists() ? destinationPath : "";
            }
        }
        return "";
    }

    /**
     * 传入uri获取文件名 xxx.xxx
     * @return fileName
     */

    public static String getFileName(Context context,Uri uri) {
        // Queries all columns and reads DISPLAY_NAME from the first row. It returns "" when there
        // is no cursor, and also when the column or row is missing, because the resulting
        // exception is caught. It can still return null if the stored value is null.
        String in_name = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if(cursor != null) {
                int column_Index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                in_name = cursor.getString(column_Index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return in_name;
    }

    /**
     * Returns the text after the last '/': "a/b/c.txt" gives "c.txt", a string with no slash comes
     * back whole (index -1 + 1 = 0), and a trailing slash gives "".
     */
    public static String getName(String string) {
        if (string == null) {
            return null;
        }
        return string.substring(string.lastIndexOf('/') + 1);
    }

    /**
     * Returns the "documents" folder inside the app cache, creating it if needed; filePath copies
     * Uri content there.
     */
    public static File getDocumentCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "documents");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logDir(context.getCacheDir());
        logDir(dir);
        return dir;
    }

    private static void logDir(File dir) {
        L.d(TAG, "Dir=" + dir);
        File[] files = dir.listFiles();
        for (File file : files) {
        }
    }

    /**
     * 得到文件名，如果该文件名已存在，则生成一个在文件名后加(N)的一个文件名。
     *
     * @param fileName
     * @return
     */
    public static File generateFileName(String fileName, File directory) {
        // Strips any directory part from the name. If the name is already taken, it inserts "(N)"
        // before the extension, counting up until a free name is found: with "a.pdf" and
        // "a(1).pdf" present, it gives "a(2).pdf". Because only index > 0 counts as an extension,
        // ".env" becomes ".env(1)". The file is then created empty to reserve the name.
        if (fileName == null) {
            return null;
        }
        fileName = getName(fileName);
        File file = new File(directory, fileName);
        if (file.exists()) {
            String fileName2 = fileName;
            // 得到文件名和后缀名的位置
            int index = fileName.lastIndexOf(".");
            String extension = "";
            if (index > 0) {
                fileName2 = fileName.substring(0, index);
                extension = fileName.substring(index);
            }
            int number = 0;
            while (file.exists()) {
                number++;
                String fn = fileName2 + "(" + number + ")" + extension;
                file = new File(directory, fn);
            }
        }
        try {
            // createNewFile returns false if the name was taken between the check and the
            // creation; the method then returns null rather than a file it does not own.
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        logDir(directory);
        return file;
    }

    /**
     * 将给定URI的内容保存到指定路径
     */
    private static void saveFileFromUri(Context context, Uri uri, String destinationPath) {
        // Overwrites the destination (append is false) in 1 KB chunks. On any IOException,
        // including failure to open the Uri, it deletes the destination, so filePath sees the file
        // missing and returns "".
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        L.i(TAG, "saveFileFromUri destinationPath: %s", destinationPath);
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destinationPath,
                    false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(destinationPath).delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the Uri's content into dstFile, replacing its contents. Every exception is only
     * printed and nothing is returned, so callers cannot tell whether the copy completed.
     */
    public static void copyUri(Context context, Uri srcUri, File dstFile) {
        InputStream ins = null;
        FileOutputStream fous = null;
        try {
            ins = context.getContentResolver().openInputStream(srcUri);
            fous = new FileOutputStream(dstFile);
            int len = 0;
            byte[] buff = new byte[1024];
            while ((len = ins.read(buff)) > 0) {
                fous.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(fous, ins);
        }

    }

    /**
     * Returns true only after the whole source has been written and false on any exception, in
     * which case dstFile may hold a partial copy.
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        FileInputStream ins = null;
        FileOutputStream fous = null;
        try {
            ins = new FileInputStream(srcFile);
            fous = new FileOutputStream(dstFile);
            int len = 0;
            byte[] buff = new byte[1024];
            while ((len = ins.read(buff)) > 0) {
                fous.write(buff, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseableUtils.close(fous, ins);
        }
    }

    /**
     * Copies the Uri into the cache documents folder through filePath, then returns a File with
     * the same name inside the external cache "chat" folder. Nothing is written to that returned
     * location here. If the copy failed, the name is "" and the result is the chat folder itself.
     */
    public static File tempFile(Context context, Uri uri) {
        String filePath = filePath(context, uri);
        File dir = new File(context.getExternalCacheDir(), "chat");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath);
        return new File(dir, file.getName());
    }

    public static long maxFileSize(Context context) {
        // The server value is read as megabytes: "20" gives 20 * 1024 * 1024 = 20,971,520 bytes. A
        // missing, empty or non-numeric value falls back to FILE_UPLOAD_MAX_SIZE.
        IMInfoEntity serverInfo = IMSDK.instance(context).getInfo(0);
        String maxSize;
        if (null != serverInfo) {
            try {
                maxSize = serverInfo.getMaxFileSize();
                if (!TextUtils.isEmpty(maxSize)) {
                    long kb1024 = 1024;
                    return Long.parseLong(maxSize) * kb1024 * kb1024;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return FILE_UPLOAD_MAX_SIZE;
    }

    /**
     * Returns the server's raw megabyte string, or "50" to match the default limit. A non-numeric
     * server value is shown as-is here, while maxFileSize falls back to 50 MB.
     */
    public static String maxFileSizeString(Context context) {
        IMInfoEntity serverInfo = IMSDK.instance(context).getInfo(0);
        return serverInfo != null && !TextUtils.isEmpty(serverInfo.getMaxFileSize())
                ? serverInfo.getMaxFileSize()
                : "50";
    }

    public static boolean isLengthLimited(Context context, Uri uri) {
        // The length is counted by reading the stream until it passes the limit or ends; an
        // IOException means the size is not limited.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // Reading stops as soon as the count passes the limit, so at most the limit plus one 1
            // KB chunk is read. With the 52,428,800-byte default, a 60 MB stream stops after the
            // first chunk beyond that and returns true.
            long maxFileSize = FileUtil.maxFileSize(context);
            long available = 0;
            byte[] buff = new byte[1024];
            int len;
            while (available <= maxFileSize && (len = inputStream.read(buff)) != -1) {
                available += len;
            }
            L.d(TAG, "available size: %d, max file size: %d", available, maxFileSize);
            return available > maxFileSize;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only for an existing file with at least one byte, so an existing empty file counts as
     * absent.
     */
    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() &&  file.length() > 0;
    }
}

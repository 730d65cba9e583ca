/*
 * Builds MediaPlayer instances for ringtones and short sounds from content URIs, raw resources,
 * notification channel sounds or the user's saved ringtone choice. createPlayer hands a URI to
 * setMediaPlayerDataSource, which tries a chain of ways to attach the source and throws only when
 * all fail; createPlayer then falls back to createDefaultMediaPlayer, which reads the saved
 * ringtone preference. Players built with setDataSource are returned unprepared, so callers must
 * prepare them; the one from createRingtoneMediaPlayer is already prepared by MediaPlayer.create.
 * Callers own every returned player and must release it.
 */
package com.garnelio.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.setting.ringtone.RingtoneListUtils;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RingtonePlayerHelper {
    public static final String TAG = "RingtonePlayerHelper";

    private Context mContext;

    public RingtonePlayerHelper(Context context) {
        this.mContext = context;
    }

    public MediaPlayer createPlayer(Uri contentUri) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            setMediaPlayerDataSource(mContext, mediaPlayer, contentUri);

            return mediaPlayer;
        } catch (Exception e) {
            logErrorMsg(e);

            // The failed player is released before a new one is built so its native resources are
            // not leaked.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            UCMLog.i(TAG,"createMediaPlayer: use default ringtone");
            return createDefaultMediaPlayer();
        }
    }

    public MediaPlayer createHangUpMediaPlayer() {
        MediaPlayer mediaPlayer = null;
        try {
            AssetFileDescriptor afd =
                    mContext.getResources().openRawResourceFd(R.raw.bell_ding_duo);
            if (afd == null) {
                return null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The descriptor can be closed as soon as setDataSource returns, since the player
            // keeps its own reference to the data.
            afd.close();
            return mediaPlayer;
        } catch (Exception e) {
            logErrorMsg(e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            return null;
        }
    }

    /**
     * Same steps as createHangUpMediaPlayer but for any raw resource id; returns null when the
     * resource cannot be opened or the source cannot be set.
     */
    public MediaPlayer createMediaPlayer(int resId) {
        MediaPlayer mediaPlayer = null;
        try {
            AssetFileDescriptor afd =
                    mContext.getResources().openRawResourceFd(resId);
            if (afd == null) {
                return null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            return mediaPlayer;
        } catch (Exception e) {
            logErrorMsg(e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return null;
    }

    /**
     * Chooses the source from the saved call ringtone index: the system default ringtone, a
     * user-picked URI, or one of the bundled raw ringtones. Any exception releases the player and
     * returns null.
     */
    public MediaPlayer createDefaultMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int callRingtoneType = SharePreferenceUtil.getCallRingtone(mContext);
        try {
            switch (callRingtoneType) {
                case RingtoneListUtils.FOLLOW_THE_SYSTEM_RINGTONE_INDEX:
                    Uri defaultRingtone = RingtoneListUtils.getDefaultRingtone(mContext);
                    mediaPlayer.setDataSource(mContext, defaultRingtone);
                    break;
                case RingtoneListUtils.CUSTOM_RINGTONE_INDEX:
                    String uri = SharePreferenceUtil.getRingtoneUri(mContext);
                    // A custom choice with no saved URI plays the bundled Incoming_call raw
                    // resource.
                    if (TextUtils.isEmpty(uri)) {
                        int ringtoneResId = RingtoneListUtils.getResId("Incoming_call", R.raw.class);
                        AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(ringtoneResId);
                        if (afd == null) {
                            return null;
                        }
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                afd.getLength());
                        afd.close();
                    } else {
                        Uri realUri = Uri.parse(uri);
                        mediaPlayer.setDataSource(mContext, realUri);
                    }
                    break;
                default:
                    // Maps the stored index to a position in the bundled ringtone name list: 0
                    // stays 0 and any other index drops by one, so a stored 3 looks up name 2 and
                    // then the raw resource of that name.
                    int originRingtoneType = callRingtoneType == 0 ? callRingtoneType : (callRingtoneType - 1);

                    int resId = RingtoneListUtils.getResId(RingtoneListUtils.getRingtoneName(originRingtoneType,
                            mContext), R.raw.class);

                    AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(resId);
                    if (afd == null) {
                        return null;
                    }
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
            }
        } catch (Exception e) {
            logErrorMsg(e);

            mediaPlayer.release();
            return null;
        }
        return mediaPlayer;
    }

    /**
     * Plays the incoming-call channel's sound, or the bundled incoming_call resource, and loops
     * it. MediaPlayer.create returns null on failure, and null is then returned to the caller.
     */
    public MediaPlayer createRingtoneMediaPlayer() {
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, getRingUri());
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
        return mediaPlayer;
    }

    private Uri getIncomingUri() {
        Uri uriRing = null;
        // Scans the app's notification channels, an API 26 feature, and takes the sound of the
        // first one whose id equals the incoming-call channel id or contains high_custom_1; the
        // result is null when no channel matches or the matching channel has no sound.
        NotificationManager notificationManager = UCMConfig.instance().getAppContext().getSystemService(NotificationManager.class);
        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            if (channel.getId().equals(NotificationChannelUtil.getIncomingCallChannelId()) ||
                    channel.getId().contains("high_custom_1")) {
                uriRing = channel.getSound();
                break;
            }
        }
        return uriRing;
    }

    public Uri getRingUri() {
        Uri ringUri = getIncomingUri();
        if (ringUri != null) {
            return ringUri;
        }
        // Fallback URI addressing the bundled incoming_call raw resource by package name, resource
        // type and entry name.
        return Uri.parse("android.resource://" + UCMConfig.instance().getAppContext().getPackageName()
                + "/raw/incoming_call");
    }

    /**
     * Tries five ways to attach contentUri, returning at the first that succeeds: the URI itself,
     * a copy in the cache directory, the file path from the DATA column as an encoded URI, the
     * same path through a file descriptor, and finally a MediaStore URI looked up by that path.
     * IOException is thrown when no path can be resolved. Each attempt calls reset first, since
     * setDataSource is only accepted in the Idle state and a failed attempt can leave the player
     * elsewhere.
     */
    public static void setMediaPlayerDataSource(Context context, MediaPlayer mediaPlayer,
                                                Uri contentUri) throws Exception {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, contentUri);
            UCMLog.i(TAG,"setMediaPlayerDataSource: ok 1");
            return;
        } catch (Exception e) {
            logErrorMsg(e);
        }

        try {
            // The copy target is a fixed ringtone_cache file in the cache directory, and it is
            // used only if a regular file exists there afterwards.
            File targetInfo_cache = new File(context.getCacheDir(), "ringtone_cache");
            FileUtil.copyUri(context, contentUri, targetInfo_cache);
            if (targetInfo_cache.isFile()) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(targetInfo_cache.getAbsolutePath());
                UCMLog.i(TAG,"setMediaPlayerDataSource: ok 2");
                return;
            }
        } catch (Exception e) {
            logErrorMsg(e);
        }

        String fileInfo = null;
        try {
            fileInfo = getRingtonePathFromContentUri(context, contentUri);
            UCMLog.i(TAG,"setMediaPlayerDataSource: fileInfo=" + fileInfo);
        } catch (Exception e) {
            logErrorMsg(e);
        }
        // Without a file path none of the remaining attempts can work, so the method gives up
        // here.
        if (TextUtils.isEmpty(fileInfo)) {
            throw new IOException("fileInfo is empty");
        }

        try {
            setMediaPlayerDataSourcePostHoneyComb(context, mediaPlayer, fileInfo);
            return;
        } catch (Exception e) {
            logErrorMsg(e);
        }

        try {
            setMediaPlayerDataSourceUsingFileDescriptor(mediaPlayer, fileInfo);
            return;
        } catch (Exception e) {
            logErrorMsg(e);
        }

        // Last resort: exceptions from this lookup and from setDataSource propagate to the caller.
        String ringtoneUriFromPath = getRingtoneUriFromPath(context, fileInfo);
        UCMLog.i(TAG,"setMediaPlayerDataSource: " + ringtoneUriFromPath);
        if (TextUtils.isEmpty(ringtoneUriFromPath)) {
            throw new IOException("fileInfo is empty");
        }
        mediaPlayer.reset();
        mediaPlayer.setDataSource(ringtoneUriFromPath);
    }

    private static void setMediaPlayerDataSourcePostHoneyComb(Context context, MediaPlayer mediaPlayer, String contentPath) throws Exception {
        mediaPlayer.reset();
        // Uri.encode escapes the slashes as well, so a path like /sdcard/a b.mp3 becomes
        // %2Fsdcard%2Fa%20b.mp3 and parses into a URI with no scheme.
        String contentPathEnc = Uri.encode(contentPath);
        UCMLog.i(TAG, "setMediaPlayerDataSourcePostHoneyComb: " + contentPathEnc);
        Uri contentUri = Uri.parse(contentPathEnc);
        mediaPlayer.setDataSource(context, contentUri);
        UCMLog.i(TAG,"setMediaPlayerDataSourcePostHoneyComb: set ok");
    }

    private static void setMediaPlayerDataSourceUsingFileDescriptor(MediaPlayer
                                                                            mediaPlayer, String contentPath) throws IOException {
        File file = new File(contentPath);
        // The stream is closed once setDataSource has taken the descriptor, and also if that call
        // throws.
        FileInputStream inputStream = new FileInputStream(file);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(inputStream.getFD());
        } finally {
            inputStream.close();
        }
        UCMLog.i(TAG,"setMediaPlayerDataSourceUsingFileDescriptor: ");
    }

    private static String getRingtoneUriFromPath(Context context, String soundPath) {
        // getContentUriForPath picks the internal or external audio table from the path, and the
        // query looks for the row whose DATA column equals the path.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(soundPath);
        Cursor cursor = context.getContentResolver().query(contentUri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{soundPath}, null);
        if (cursor == null) {
            return null;
        }
        long id;
        try {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        } finally {
            cursor.close();
        }

        UCMLog.i(TAG,"getRingtoneUriFromPath: " + id);

        // Appends the row id unless the URI already ends with it, so a base URI ending in
        // audio/media with id 42 becomes audio/media/42.
        return !contentUri.toString().endsWith(String.valueOf(id)) ?
                (contentUri + "/" + id) :
                contentUri.toString();
    }

    public static String getRingtonePathFromContentUri(Context context, Uri contentUri) {
        String fileInfo = null;
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri,
                projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            cursor.moveToFirst();
            // Reads the file path from the DATA column of the first row; getColumnIndexOrThrow
            // throws if the provider has no such column, which the caller catches.
            fileInfo =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        } finally {
            cursor.close();
        }
        return fileInfo;
    }

    /**
     * Logs the message at info level, then the message plus every stack frame, one per line, at
     * error level.
     */
    private static void logErrorMsg(Exception e){
        e.printStackTrace();
        UCMLog.i(TAG,"play error msg：" + e.getMessage());

        StringBuilder message = new StringBuilder();
        message.append("Exception: ").append(e.getMessage());
        for (StackTraceElement element : e.getStackTrace()) {
            message.append("\n").append(element.toString());
        }

        UCMLog.e(TAG,"play error all：" + message);
    }
}

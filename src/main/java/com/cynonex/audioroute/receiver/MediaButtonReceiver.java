/*
 * Routes hardware media button presses to this app and logs them. register builds a MediaSession
 * that handles media buttons and transport controls, points its media-button PendingIntent at this
 * receiver class, installs a callback that logs key-up codes and play/pause events, and activates
 * the session. onReceive handles ACTION_MEDIA_BUTTON broadcasts sent to the component and logs the
 * key-up code with a name for common keys. The session is held only in a local variable, and
 * register keeps no reference to it.
 */
package com.cynonex.audioroute.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.util.Log;
import android.view.KeyEvent;

import com.cynonex.audioroute.utils.AudioCtxHolder;
import com.cynonex.audioroute.utils.AudioLog;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    public static void register() {

        AudioLog.i(TAG, "register");

        // AudioCtxHolder must already hold a context, because every step below depends on it.
        Context context = AudioCtxHolder.getContext();

        ComponentName componentName = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());

        MediaSession mediaSession = new MediaSession(context, context.getPackageName());
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(context, MediaButtonReceiver.class);
        // With request code 0 and the same explicit intent, repeated register calls get a matching
        // PendingIntent rather than a distinct one.
        PendingIntent pendingMediaButtonIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);

        mediaSession.setMediaButtonReceiver(pendingMediaButtonIntent);

        mediaSession.setCallback(new MediaSession.Callback() {

            @Override
            public boolean onMediaButtonEvent(Intent intent) {

                AudioLog.i(TAG, "Intent: " + intent);

                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (keyEvent != null) {
                    int keyCode = keyEvent.getKeyCode();
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {// 弹起操作
                        AudioLog.i(TAG, "keycode: " + keyCode);
                    }
                }

                // Calling the default implementation lets MediaSession translate the key event
                // into onPlay, onPause, onStop and the other transport callbacks.
                return super.onMediaButtonEvent(intent);
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                // 媒体播放时触发...
                AudioLog.i(TAG, "onPlay: ");
            }

            @Override
            public void onPause() {
                super.onPause();
                // 媒体暂停时触发
                AudioLog.i(TAG, "onPause: ");
            }

            @Override
            public void onStop() {
                super.onStop();
                // 媒体停止时触发
            }
        });

        // Media button events reach the session only after it is active.
        mediaSession.setActive(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int keycode = keyEvent.getKeyCode();

        // Only key-up events go further, so each press is logged once, not once for down and once
        // for up.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return;
        }

        AudioLog.i(TAG, "keycode: " + keycode);

        // Every branch only logs, and uses android.util.Log directly rather than AudioLog.
        switch (keycode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                Log.i(TAG, "onReceive: hook");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Log.i(TAG, "onReceive: play or pause");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                Log.i(TAG, "onReceive: play");
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                Log.i(TAG, "onReceive: pause");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.i(TAG, "onReceive: next");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.i(TAG, "onReceive: prev");
                break;
            default:
                Log.i(TAG, "onReceive: " + keycode);
                break;
        }
    }
}

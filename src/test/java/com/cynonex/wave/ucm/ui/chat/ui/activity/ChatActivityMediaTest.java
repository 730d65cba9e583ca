package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.UiTestSupport.toastShows;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ShadowWavMetadataRetriever;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.locks.LockSupport;

/** Pictures and voice messages of a chat with bob, uploaded to the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWavMetadataRetriever.class)
public class ChatActivityMediaTest {

    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    /**
     * One server for both: the app's upload client keeps the trust it was built with, and each
     * stand-in server has its own key.
     */
    @Test
    public void aPickedPictureAndAHeldVoiceMessageReachTheOtherUser() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        File picture = new File(activity.getCacheDir(), "photo.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // The picked file is copied only when the storage has room for it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);

        activity.findViewById(R.id.btn_message_input_expand).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JsonObject sent = awaitMessage(chat.bob, im -> im.get("msgType").getAsInt() == 3);
        assertTrue(sent.get("msgBody").getAsString(), sent.get("msgBody").getAsString().contains("\"filesize\":" + picture.length()));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue("alice's own picture shows in her chat", idleUntil(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && row.itemView.findViewById(R.id.iv_image) != null && row.itemView.findViewById(R.id.iv_image).isShown();
        }, 30_000));
        // the upload's echo brings her chat list, whose row for bob now shows the picture
        assertTrue(idleUntil(() -> SessionCache.newCache().getAllSession().stream()
                .anyMatch(session -> session.getLastMsgType() == 3), 30_000));

        // The microphone gives a buffer each 20 ms, as a real one would, so the recording keeps its size.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(20_000_000L);
                return size;
            }
        });
        // With the box empty the send button offers voice: a tap turns the input to its voice mode.
        activity.findViewById(R.id.btn_message_input_send).performClick();
        View voice = activity.findViewById(R.id.btn_message_input_voice);
        assertTrue("the hold-to-speak button shows", voice.isShown());
        voice.performLongClick();
        idleUntil(() -> false, 1_500);
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        JsonObject spoken = awaitMessage(chat.bob, im -> im.get("msgType").getAsInt() == 8);
        assertTrue(spoken.get("msgBody").getAsString(), spoken.get("msgBody").getAsString().contains("\"fileType\":8"));
        assertTrue("the voice message carries its length: " + spoken.get("msgBody").getAsString(),
                JsonParser.parseString(spoken.get("msgBody").getAsString()).getAsJsonObject().get("duration").getAsLong() >= 1);
        assertTrue("alice's own voice message shows in her chat", idleUntil(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            return row != null && row.itemView.findViewById(R.id.btn_voice_play) != null && row.itemView.findViewById(R.id.btn_voice_play).isShown();
        }, 30_000));
    }

    /** A quick tap on hold-to-speak records nothing and tells the user the message was too short. */
    @Test
    public void aQuickTapOnHoldToSpeakIsTooShort() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        activity.findViewById(R.id.btn_message_input_send).performClick();
        View voice = activity.findViewById(R.id.btn_message_input_voice);
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(toastShows(activity.getString(R.string.chat_voice_too_short)));
    }
}

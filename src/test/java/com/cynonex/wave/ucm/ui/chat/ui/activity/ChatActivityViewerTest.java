package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/** Pictures and files bob sends, fetched from the UC server stand-in when alice taps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityViewerTest {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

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
     * One server for both: the app's download client keeps the trust it was built with, and each
     * stand-in server has its own key.
     */
    @Test
    public void aTappedPictureOpensInTheViewerAndATappedFileIsDownloaded() throws Exception {
        // A server of IM API 1.3 lets the viewer page through the chat's pictures.
        chat.login.server.setImApiVersion(1.3);
        ChatActivity activity = chat.openChatWithBob();
        long session = chat.bob.createSession(LoginTestSupport.USER);
        chat.login.server.sendFile("bob", session, 3, "first.png", PNG);
        rowView(activity, 0, R.id.iv_image);
        chat.login.server.sendFile("bob", session, 3, "photo.png", PNG);

        // The received picture shows a preview of its own size, fetched from the server.
        ImageView preview = (ImageView) rowView(activity, 1, R.id.iv_image);
        assertTrue(idleUntil(() -> preview.getDrawable() != null, 30_000));
        assertTrue(preview.getWidth() + "px", preview.getWidth() >= 60 * activity.getResources().getDisplayMetrics().density);
        preview.performClick();
        Intent viewer = ChatTestSupport.nextStarted(activity, ChatImageViewerActivity.class);
        ArrayList<ChatImageViewerData> shown = (ArrayList<ChatImageViewerData>) viewer.getSerializableExtra("list");
        assertArrayEquals(PNG, Files.readAllBytes(new File(shown.get(0).getFilePath()).toPath()));
        ChatImageViewerActivity pictures = Robolectric.buildActivity(ChatImageViewerActivity.class, viewer).setup().visible().get();
        ViewPager pager = pictures.findViewById(R.id.view_pager);
        // The viewer asks the server for the chat's other pictures: the first one is a swipe back.
        assertTrue("the viewer pages both pictures", idleUntil(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1, 30_000));
        // The picture fills the page, and close, rotate, forward and save show their words in the window.
        assertTrue(idleUntil(() -> pager.getWidth() > 0 && shownPicture(pager).getWidth() == pager.getWidth(), 10_000));
        for (int id : new int[]{R.id.close_button, R.id.rotate_button, R.id.forward_button, R.id.download_button}) {
            TextView button = pictures.findViewById(id);
            assertTrue(button.getText() + "", button.length() > 0 && UiTestSupport.showsInWindow(button));
        }

        chat.login.server.sendFile("bob", session, 2, "notes.txt", "agenda".getBytes(StandardCharsets.UTF_8));
        rowView(activity, 2, R.id.btn_open_file).performClick();
        String open = "[" + activity.getString(R.string.chat_open_file) + "]";
        assertTrue(screenText(activity), idleUntil(() -> screenText(activity).contains(open), 30_000));
    }

    /** Two pictures bob sent, and his reply quoting one, before alice opens the chat show their pictures from its history. */
    @Test
    public void picturesSentBeforeTheChatOpensShowFromItsHistory() throws Exception {
        UCMContactAccount bob = chat.loginAlice(1002L);
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        long session = chat.bob.createSession(LoginTestSupport.USER);
        chat.login.server.sendFile("bob", session, 3, "first.png", PNG);
        chat.login.server.sendFile("bob", session, 3, "second.png", PNG);
        chat.bob.replyText(session, "this one", 2);

        ChatComponent.newInstance().toChat(chat.app, bob);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(chat.app, ChatActivity.class)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> screenText(activity).contains("[this one]"), 30_000));
        for (int position = 0; position < 3; position++) {
            list.scrollToPosition(position);
            ImageView picture = (ImageView) rowView(activity, position, R.id.iv_image);
            assertTrue("message " + position, idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 30_000));
        }
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-history-pictures");
    }

    /**
     * Bob sends a text, two photos, a file, a voice message and a text: the user's replies to the
     * photos quote their pictures, as bob's own reply does; her replies to the others, after those,
     * show no picture box.
     */
    @Test
    public void repliesQuoteAPictureOnlyForAPhoto() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        long session = chat.bob.createSession(LoginTestSupport.USER);
        // Each message shows before the next is sent, so each has its place in the list (whose
        // last row is a spacer).
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        chat.bob.sendText(session, "Which dock?");
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2, 30_000));
        chat.login.server.sendFile("bob", session, 3, "dock.png", png(Color.GREEN));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3, 30_000));
        chat.login.server.sendFile("bob", session, 3, "boat.png", png(Color.BLUE));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 4, 30_000));
        chat.login.server.sendFile("bob", session, 2, "notes.txt", "agenda".getBytes(StandardCharsets.UTF_8));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 5, 30_000));
        chat.login.server.sendFile("bob", session, 8, "voice.amr", new byte[64]);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 6, 30_000));
        chat.bob.sendText(session, "Monday works.");
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 7, 30_000));

        reply(activity, 1, "Green dock, nice.");
        assertTrue("Green dock, nice. quotes no green picture", idleUntil(() -> quotes(activity, "Green dock, nice.", Color.GREEN), 30_000));
        reply(activity, 2, "Blue boat too.");
        assertTrue("Blue boat too. quotes no blue picture", idleUntil(() -> quotes(activity, "Blue boat too.", Color.BLUE), 30_000));
        chat.bob.replyText(session, "Yes, that dock.", 2);
        assertTrue(idleUntil(() -> screenText(activity).contains("[Yes, that dock.]"), 30_000));
        assertTrue("Yes, that dock. quotes no green picture", idleUntil(() -> quotes(activity, "Yes, that dock.", Color.GREEN), 30_000));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-reply-photo-quotes");

        String[][] others = {{"5", "Monday it is."}, {"3", "Got the notes."}, {"4", "Heard you."}};
        for (String[] other : others) {
            reply(activity, Integer.parseInt(other[0]), other[1]);
            assertFalse(other[1] + " shows a picture box", row(activity, other[1]).findViewById(R.id.iv_image).isShown());
        }
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-reply-quotes");
    }

    /** A PNG of 80×60 of one colour. */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Long-presses the message at this position, taps Reply and sends the text. */
    private static void reply(ChatActivity activity, int position, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        View[] row = new View[1];
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && (row[0] = list.findViewHolderForAdapterPosition(position).itemView) != null, 30_000));
        activity.onMessageLongClick(row[0], position, null);
        ChatTestSupport.tapMenuEntry("Reply");
        ChatTestSupport.send(activity, text);
    }

    /**
     * Whether the reply showing this text shows its quoted picture, of this colour in the middle
     * (a row's picture may still be the one its view showed before it was bound again).
     */
    private static boolean quotes(ChatActivity activity, String text, int color) {
        ImageView quoted = row(activity, text).findViewById(R.id.iv_image);
        if (!quoted.isShown() || !(quoted.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) quoted.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
    }

    /** The row of the chat that shows this text. */
    private static View row(ChatActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains("[" + text + "]")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + screenText(activity));
    }

    /** The picture view that the viewer's first page shows: the full picture or its preview. */
    private static View shownPicture(ViewPager pager) {
        View original = pager.findViewById(R.id.original_image_view);
        return original.getVisibility() == View.VISIBLE ? original : pager.findViewById(R.id.preview_image_view);
    }

    /** The view with this id in the row of the message at this position, once it shows. */
    private static View rowView(ChatActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View[] found = new View[1];
        idleUntil(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            found[0] = row == null ? null : row.itemView.findViewById(id);
            return found[0] != null && found[0].isShown();
        }, 30_000);
        assertNotNull("message " + position + " shows no " + activity.getResources().getResourceEntryName(id), found[0]);
        return found[0];
    }
}

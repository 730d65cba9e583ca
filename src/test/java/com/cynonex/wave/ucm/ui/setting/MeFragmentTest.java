/*
 * Robolectric tests for Me and its account-info screen, run against the test server in
 * LoginTestSupport. Each test logs in, opens Me through SettingsTestSupport.openMe, and moves on
 * by performClick on the same views a user taps. The app's activity results are played back by
 * hand: started intents are popped from the shadow activity and answered with receiveResult.
 * Server-side effects are checked on the server or on a second ImPeer login, and screen effects by
 * polling with idleUntil.
 */
package com.cynonex.wave.ucm.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * Native graphics are set on the class so that Bitmap drawing and PNG encoding in greenSquare
 * produce real images, and the avatar views really load and show them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        // A fresh server and login session for each test; stopped in tearDown.
        support = new LoginTestSupport();
        // FileProvider keeps the folders it first saw for good; each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // FileProvider's static path cache is reached by reflection and emptied before any screen
        // asks for a content Uri.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * The me screen shows the user; account info, avatar, choose from album: the picked picture goes
     * to the cropper, and the cropped one is uploaded as the user's avatar, which the me screen then
     * shows in place of the initials.
     */
    @Test
    public void showsTheUserAndUploadsTheChosenCroppedAvatar() throws Exception {
        // Logging in and opening home come first; Me then shows the name the support logged in
        // with.
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        // The logout button's text is read from the fragment's own strings, so the check holds in
        // any locale.
        assertEquals(LoginTestSupport.NAME, ((TextView) me.getView().findViewById(R.id.tv_username)).getText().toString());
        assertEquals(me.getString(R.string.logout), ((TextView) me.getView().findViewById(R.id.me_info_bt_logout)).getText().toString());

        // The account-info row opens MeInfoFragment on top of home.
        me.getView().findViewById(R.id.row_me_info).performClick();
        MeInfoFragment info = SettingsTestSupport.shown(home, MeInfoFragment.class);
        assertEquals(LoginTestSupport.NAME, ((TextView) info.getView().findViewById(R.id.me_info_name)).getText().toString());
        info.getView().findViewById(R.id.avatar_cy).performClick();
        // An always-false condition only idles for 100 ms, long enough for the avatar menu dialog
        // to appear.
        LoginTestSupport.idleUntil(() -> false, 100);
        // The menu is a child dialog of the info fragment, looked up by the tag it is shown with.
        DialogFragment menu = (DialogFragment) info.getChildFragmentManager().findFragmentByTag("MeInfoFragment");
        menu.getDialog().findViewById(R.id.choose_from_album_cy).performClick();

        // Pops the first intent started for a result, which must be the album picker.
        ShadowActivity.IntentForResult choose = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
        // The picked file is written into the app's cache before the result arrives, so the Uri
        // handed back points at a file that exists.
        File picked = new File(home.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // Answers the picker as if the user chose the file, which moves the app on to starting the
        // cropper.
        shadowOf(home).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The system cropper writes its square picture where the app asked.
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // Each poll pops the next started intent into the array and stops only at a CROP action;
        // any other intents started meanwhile are dropped.
        assertTrue(LoginTestSupport.idleUntil(() -> (crop[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && "com.android.camera.action.CROP".equals(crop[0].intent.getAction()), 30_000));
        // The bytes handed back as the cropped picture are kept, so the upload can be compared
        // with them byte for byte.
        byte[] cropped = greenSquare();
        // The cropped bytes go to the file FileUtil.getCropFile names, where the app expects the
        // cropper's output.
        File cropFile = FileUtil.getCropFile(home);
        Files.write(cropFile.toPath(), cropped);
        shadowOf(home).receiveResult(crop[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropFile)));

        // The upload is asynchronous, so the test polls the server until it holds an avatar for
        // the user.
        assertTrue(LoginTestSupport.idleUntil(() -> support.server.avatarOf(LoginTestSupport.USER) != null, 30_000));
        // An exact match shows the cropped bytes reached the server unchanged.
        assertArrayEquals(cropped, support.server.avatarOf(LoginTestSupport.USER));

        // Back on the me screen, the avatar is the uploaded picture.
        MeFragment again = SettingsTestSupport.openMe(home);
        // The avatar is a view group whose children hold either the picture or the initials.
        ViewGroup avatar = again.getView().findViewById(R.id.tv_avatar);
        // The picture loads in the background, so the test polls until an image child with a
        // drawable is shown.
        assertTrue(LoginTestSupport.idleUntil(() -> showsPicture(avatar), 30_000));
    }

    /** Account info, avatar, take a photo, with the camera allowed and no DCIM/Camera folder yet: the camera opens. */
    @Test
    public void takingAPhotoOpensTheCamera() {
        // With the permission granted beforehand, the take-photo entry can go straight on to the
        // camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // DCIM lies in the external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The public directory is set before the app starts, so the camera path the app builds
        // lies under external storage.
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_me_info).performClick();
        MeInfoFragment info = SettingsTestSupport.shown(home, MeInfoFragment.class);
        info.getView().findViewById(R.id.avatar_cy).performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
        DialogFragment menu = (DialogFragment) info.getChildFragmentManager().findFragmentByTag("MeInfoFragment");
        // Chooses the take-photo entry of the same menu the album test uses.
        menu.getDialog().findViewById(R.id.take_photo_cy).performClick();

        // Drains the started intents until a camera capture intent appears or none remain; a null
        // result means the camera was never started.
        ShadowActivity.IntentForResult shot;
        do {
            shot = shadowOf(home).getNextStartedActivityForResult();
        } while (shot != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction()));
        // Fails with a readable message instead of a NullPointerException on shot.intent.
        assertTrue("the camera did not open", shot != null);
    }

    /**
     * Account info, avatar, restore the default avatar: the dialog shows its message, Cancel and OK;
     * OK: the server drops alice's picture, the initials come back, and bob (logged in elsewhere)
     * is told she has no avatar now.
     */
    @Test
    public void restoringTheDefaultAvatarBringsTheInitialsBack() throws Exception {
        // bob is added before either login, so he exists when alice's change is sent out.
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        // The avatar is stored on the server before login, so account info opens with a picture
        // that restoring has to remove.
        support.server.setAvatar(LoginTestSupport.USER, greenSquare());
        MeFragment me = SettingsTestSupport.openMe(support);
        // bob logs in before the restore, so he can receive the contact change it causes.
        ImPeer bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        me.getView().findViewById(R.id.row_me_info).performClick();
        MeInfoFragment info = SettingsTestSupport.shown((HomeActivity) me.getActivity(), MeInfoFragment.class);
        ViewGroup avatar = info.getView().findViewById(R.id.tv_avatar);
        // The restore is only tapped once the existing picture has loaded, so the later check sees
        // a real change back to the initials.
        assertTrue(LoginTestSupport.idleUntil(() -> showsPicture(avatar), 30_000));
        info.getView().findViewById(R.id.avatar_cy).performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
        DialogFragment menu = (DialogFragment) info.getChildFragmentManager().findFragmentByTag("MeInfoFragment");
        // Restoring opens a confirmation dialog instead of acting at once.
        menu.getDialog().findViewById(R.id.restore_default_avatar_cy).performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
        // The confirmation is looked up by its type among the info fragment's children, not by a
        // tag.
        DialogFragment confirm = null;
        for (android.app.Fragment f : info.getChildFragmentManager().getFragments()) {
            // The loop keeps the last RestoreAvatarDialog in the list, and confirm stays null if
            // there is none.
            confirm = f instanceof RestoreAvatarDialog ? (DialogFragment) f : confirm;
        }
        // The message, Cancel and OK views must each have text and be shown inside the window.
        for (int id : new int[]{R.id.tv_dialog_message, R.id.tv_dialog_cancel, R.id.tv_dialog_ok}) {
            TextView words = confirm.getDialog().findViewById(id);
            assertTrue(words.getText().length() > 0 && UiTestSupport.showsInWindow(words));
        }
        // Saves a picture of the dialog under this name, for looking at by eye.
        UiTestSupport.picture(confirm.getDialog().getWindow().getDecorView(), "restore-avatar-dialog");
        // OK is the step that reaches the server; Cancel is left untested.
        confirm.getDialog().findViewById(R.id.tv_dialog_ok).performClick();

        // All three must hold together: the server's avatar is gone, no image child is shown, and
        // a text child reads the expected initials.
        assertTrue(LoginTestSupport.idleUntil(() -> support.server.avatarOf(LoginTestSupport.USER) == null
                && !showsPicture(avatar) && showsText(avatar, "AL"), 30_000));
        UiTestSupport.picture(info.getView(), "me-info-default-avatar");
        // bob.next waits for bob's next message with this action; its first contact entry is the
        // one for alice.
        JsonObject told = bob.next("modifyContactUser").getAsJsonArray("contactList").get(0).getAsJsonObject();
        // The icon field is checked as 0 in the contact update bob receives.
        assertEquals(0, told.get("icon").getAsInt());
        bob.close();
    }

    /** A status id that this app does not know, set on another login as a newer app may: Me opens and shows the default status. */
    @Test
    public void anUnknownStatusShowsTheDefault() throws Exception {
        // A second login as the same user sets the status ids before the app logs in.
        ImPeer other = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        JsonObject modify = new JsonObject();
        modify.addProperty("action", "modifyUserConfig");
        modify.addProperty("as", "9");
        modify.addProperty("ws", "9");
        // The status ids sent here are ones the app does not know.
        other.ask(modify);
        // The app logs in only after the other login's change has been sent.
        HomeActivity home = UiTestSupport.openHome(support.login());
        // as the app stores the server's status on login
        SharePreferenceUtil.setMeAccountStatus(home, "9");
        // Writing the stored status by hand repeats what the app stores from the server at login.
        SharePreferenceUtil.setMeWorkStatus(home, "9");
        MeFragment me = SettingsTestSupport.openMe(home);
        // Me asks the server again on opening, so the test idles a full second before reading the
        // rows.
        LoginTestSupport.idleUntil(() -> false, 1_000); // Me asks the server again; it answers the same
        // The expected words are taken from the app's own status arrays, so the default entries
        // are checked whatever the locale.
        assertEquals(me.getResources().getStringArray(R.array.all_account_status)[4],
                ((TextView) me.getView().findViewById(R.id.tv_account_status)).getText().toString());
        assertEquals(me.getResources().getStringArray(R.array.all_work_status)[5],
                ((TextView) me.getView().findViewById(R.id.tv_work_status)).getText().toString());
        other.close();
    }

    /** A square picture, as PNG. */
    private static byte[] greenSquare() {
        // A 96 by 96 bitmap filled with one colour gives a small square picture that is quick to
        // encode.
        Bitmap square = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.rgb(40, 140, 90));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The quality argument is ignored for PNG, which is lossless.
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Whether the avatar view shows a loaded picture rather than its initials. */
    private static boolean showsPicture(ViewGroup avatar) {
        // Only direct children are checked; an image hidden or still without a drawable counts as
        // no picture, which is why callers poll this.
        for (int i = 0; i < avatar.getChildCount(); i++) {
            View child = avatar.getChildAt(i);
            if (child instanceof ImageView && child.isShown() && ((ImageView) child).getDrawable() != null) {
                return true;
            }
        }
        return false;
    }

    /** Whether the avatar view shows this text (its initials). */
    private static boolean showsText(ViewGroup avatar, String text) {
        for (int i = 0; i < avatar.getChildCount(); i++) {
            View child = avatar.getChildAt(i);
            // contentEquals compares against the CharSequence as given, so styled text still
            // matches its plain characters.
            if (child instanceof TextView && child.isShown() && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    /** Account info: the avatar's row first, then the name, account and server, each beside its label. */
    @Test
    public void accountInfoShowsTheAvatarFirstAndALabelBesideEachValue() {
        MeFragment me = SettingsTestSupport.openMe(support);
        me.getView().findViewById(R.id.row_me_info).performClick();
        View info = SettingsTestSupport.shown((HomeActivity) me.getActivity(), MeInfoFragment.class).getView();
        // Idles so that the account-info screen is laid out before window positions are read.
        LoginTestSupport.idleUntil(() -> false, 300);

        // One two-element array receives every window position; index 1 is the top edge.
        int[] at = new int[2];
        info.findViewById(R.id.tv_avatar).getLocationInWindow(at);
        // The avatar's bottom edge; each value must start at or below it.
        int below = at[1] + info.findViewById(R.id.tv_avatar).getHeight();
        for (int id : new int[]{R.id.me_info_name, R.id.me_info_number, R.id.me_info_server}) {
            TextView value = info.findViewById(id);
            assertTrue(UiTestSupport.showsInWindow(value) && value.getText().length() > 0);
            value.getLocationInWindow(at);
            // The message names the offending value when it sits above the avatar's bottom.
            assertTrue(value.getText() + " stands above the avatar", at[1] >= below);
            // The value's top is kept here because the inner loop writes each label's position
            // over the same array.
            int top = at[1];
            // A value's label is looked for only among the value's siblings in its own row.
            ViewGroup row = (ViewGroup) value.getParent();
            boolean labelled = false;
            // All siblings are checked, and one matching label is enough.
            for (int i = 0; i < row.getChildCount(); i++) {
                View label = row.getChildAt(i);
                label.getLocationInWindow(at);
                // Another shown TextView with text counts as the label if the two vertical ranges
                // overlap; for example a value at top 200 and height 40 and a label at top 210 and
                // height 30 overlap, since 210 < 240 and 200 < 240.
                labelled |= label != value && label instanceof TextView && UiTestSupport.showsInWindow(label)
                        && ((TextView) label).getText().length() > 0 && at[1] < top + value.getHeight() && top < at[1] + label.getHeight();
            }
            // Fails naming the value that has no label beside it.
            assertTrue(value.getText() + " has no label", labelled);
        }
    }
}

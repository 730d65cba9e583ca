/*
 * Renders strings through matchMessage with a span factory and inspects the spans on the returned
 * builder by type: links, phone numbers and emoji, their count, and the text each one covers. One
 * test uses the none style to show that nothing is linked. The last test runs textMsgSpannable on
 * a message item with a nested rich text body and reads back the spannable stored in the item.
 */
package com.cynonex.wave.ucm.ui.chat.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.span.ChatMsgEmojiSpan;
import com.cynonex.wave.ucm.ui.chat.span.PhoneNumberClickSpan;
import com.cynonex.wave.ucm.ui.chat.span.URLClickSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How a text message is turned into links, phone numbers and emoji in the conversation
 * (TextMessageSpannableHelper.matchMessage, as ChatAdapter renders a text bubble).
 */
@RunWith(RobolectricTestRunner.class)
public class TextMessageSpannableHelperTest {

    /**
     * The Robolectric application, shared as the context for every render.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Most tests render through here, with a fresh STYLE_NORMAL factory on each call and 0 and
     * false as fixed arguments.
     */
    private SpannableStringBuilder render(String text) {
        return TextMessageSpannableHelper.matchMessage(context, 0, text, false,
                TextSpannedFactory.newFactory().newSpanned(SpannedStyle.STYLE_NORMAL));
    }

    private static String spanned(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void webAddressBecomesHttpsLinkOverItsText() {
        SpannableStringBuilder text = render("see www.example.com now");
        URLClickSpan[] links = text.getSpans(0, text.length(), URLClickSpan.class);
        assertEquals(1, links.length);
        assertEquals("www.example.com", spanned(text, links[0]));
        assertEquals("https://www.example.com", links[0].span);
    }

    @Test
    public void emailBecomesMailtoLink() {
        SpannableStringBuilder text = render("write to bob@example.com");
        URLClickSpan[] links = text.getSpans(0, text.length(), URLClickSpan.class);
        assertEquals(1, links.length);
        assertEquals("bob@example.com", spanned(text, links[0]));
        // Only the scheme of the target is checked, not the rest.
        assertTrue(links[0].span.startsWith("mailto:"));
    }

    @Test
    public void phoneNumbersOfFourToSixteenDigitsAreLinkedButDatesAndShortNumbersAreNot() {
        // Only one match is expected: the date and the two-digit 12 stay plain, while the number
        // with its plus sign, brackets, spaces and dash is covered as one piece.
        SpannableStringBuilder text = render("call +1 (555) 123-4567 on 2024-05-06, room 12");
        PhoneNumberClickSpan[] numbers = text.getSpans(0, text.length(), PhoneNumberClickSpan.class);
        assertEquals(1, numbers.length);
        assertEquals("+1 (555) 123-4567", spanned(text, numbers[0]));
    }

    @Test
    public void digitsInsideALinkAreNotAPhoneNumber() {
        // The whole string is one link, and its eight trailing digits get no phone span.
        SpannableStringBuilder text = render("https://example.com/12345678");
        assertEquals(1, text.getSpans(0, text.length(), URLClickSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), PhoneNumberClickSpan.class).length);
    }

    @Test
    public void knownEmojiCodesBecomeImagesAndUnknownOnesStayText() {
        // Adjacent [smile] codes each get their own span, while [nosuchemoji] gets none and stays
        // as text.
        SpannableStringBuilder text = render("hi [smile][smile] [nosuchemoji]");
        ChatMsgEmojiSpan[] emojis = text.getSpans(0, text.length(), ChatMsgEmojiSpan.class);
        assertEquals(2, emojis.length);
        assertEquals("[smile]", spanned(text, emojis[0]));
        assertEquals("[smile]", spanned(text, emojis[1]));
    }

    @Test
    public void theNoneStyleLinksNothing() {
        // This is text that yields a link and a phone number under the normal style.
        SpannableStringBuilder text = TextMessageSpannableHelper.matchMessage(context, 0,
                "www.example.com 5551234567", false,
                TextSpannedFactory.newFactory().newSpanned(SpannedStyle.STYLE_NONE));
        assertEquals(0, text.getSpans(0, text.length(), URLClickSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), PhoneNumberClickSpan.class).length);
    }

    @Test
    public void aRichTextElementShowsTheTextOfItsNestedElements() {
        HistoryMsg.MessageItem item = new HistoryMsg.MessageItem();
        item.setMsgType(1);
        // A text-line holding a text element whose own nested elements add more text; joined, the
        // two parts read hi there.
        item.setBlockMsgBody("[{\"type\":\"text-line\",\"elements\":[{\"type\":\"text\",\"text\":\"hi \","
                + "\"elements\":[{\"type\":\"text\",\"text\":\"there\"}]}]}]");
        // Stores its result in the item instead of returning it, so the assertion reads
        // getTextMsgSpannable.
        TextMessageSpannableHelper.textMsgSpannable(context, 0, item,
                TextSpannedFactory.newFactory().newSpanned(SpannedStyle.STYLE_NORMAL));
        assertTrue(item.getTextMsgSpannable().toString().contains("hi there"));
    }
}

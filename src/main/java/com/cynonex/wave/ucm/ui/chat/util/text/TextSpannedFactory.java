/*
 * Process-wide singleton that maps a SpannedStyle value to ready-made TextSpanned and TextStyle
 * objects. STYLE_NONE yields cached all-off objects, STYLE_CUSTOM yields a fresh object with
 * TextStyle defaults, and any other value, including STYLE_NORMAL, yields cached all-on objects.
 * The cached variants are shared: each request resets their flags in place and returns the same
 * instance, so holders see one another's changes and the next request's reset.
 */
package com.cynonex.wave.ucm.ui.chat.util.text;

/**
 * Text span generation factory
 *
 *
 * @see TextSpanned
 * @see TextStyle
 */
public class TextSpannedFactory implements SpannedFactory {
    /**
     * volatile lets the double-checked locking in newFactory publish a fully constructed instance
     * to other threads.
     */
    private static volatile TextSpannedFactory factory;
    /**
     * Cached none variants, created on first request and reset on every request.
     */
    private TextSpanned mTextNoneSpanned;
    private TextStyle mTextNoneURLStyle;
    private TextStyle mTextNoneNumberStyle;
    private TextStyle mTextNoneAtStyle;
    /**
     * Cached normal variants, following the same reuse rule.
     */
    private TextSpanned mTextNormalSpanned;
    private TextStyle mTextNormalURLStyle;
    private TextStyle mTextNormalNumberStyle;
    private TextStyle mTextNormalAtStyle;


    /**
     * @return the shared TextSpannedFactory
     */
    public static TextSpannedFactory newFactory() {
        // The unlocked check skips synchronization once the instance exists; the locked check
        // stops two threads from each creating one.
        if (factory == null) {
            synchronized (TextSpannedFactory.class) {
                if (factory == null) factory = new TextSpannedFactory();
            }
        }
        return factory;
    }

    @Override
    public TextSpanned newSpanned(@SpannedStyle int button) {
        if (SpannedStyle.STYLE_NONE == button) {
            return newTextNoneSpanned();
        } else if (SpannedStyle.STYLE_CUSTOM == button) {
            return newTextCustomSpanned();
        }
        return newTextNormalSpanned();
    }

    @Override
    public TextStyle newTextURLStyle(@SpannedStyle int button) {
        if (SpannedStyle.STYLE_NONE == button) {
            return newTextNoneURLStyle();
        } else if (SpannedStyle.STYLE_CUSTOM == button) {
            return newTextCustomURLStyle();
        }
        return newTextNormalURLStyle();
    }

    @Override
    public TextStyle newTextNumberStyle(@SpannedStyle int button) {
        if (SpannedStyle.STYLE_NONE == button) {
            return newTextNoneNumberStyle();
        } else if (SpannedStyle.STYLE_CUSTOM == button) {
            return newTextCustomNumberStyle();
        }
        return newTextNormalNumberStyle();
    }

    @Override
    public TextStyle newTextAtStyle(@SpannedStyle int button) {
        if (SpannedStyle.STYLE_NONE == button) {
            return newTextNoneAtStyle();
        } else if (SpannedStyle.STYLE_CUSTOM == button) {
            return newTextCustomAtStyle();
        }
        return newTextNormalAtStyle();
    }


    /**
     * Returns one shared instance, re-forced to all-off on every call. A caller that changes it
     * changes it for every holder, and the next call resets it. Like the normal variant it is
     * synchronized.
     */
    private synchronized TextSpanned newTextNoneSpanned() {
        if (mTextNoneSpanned == null) mTextNoneSpanned = new TextSpanned();
        mTextNoneSpanned.getAtUserStyle().setReadLabel(false);
        mTextNoneSpanned.getAtUserStyle().setHighlight(false);
        mTextNoneSpanned.getAtUserStyle().setClickable(false);

        mTextNoneSpanned.getURLStyle().setHighlight(false);
        mTextNoneSpanned.getURLStyle().setClickable(false);

        mTextNoneSpanned.getNumberStyle().setClickable(false);
        mTextNoneSpanned.getNumberStyle().setHighlight(false);

        mTextNoneSpanned.setMeetingMergeMessageHistory(false);
        mTextNoneSpanned.setFavMessage(false);
        return mTextNoneSpanned;
    }

    /**
     * Turns every switch on, including the @ style's read label, and still clears both message
     * flags, undoing any a holder set.
     */
    private synchronized TextSpanned newTextNormalSpanned() {
        if (mTextNormalSpanned == null) mTextNormalSpanned = new TextSpanned();
        mTextNormalSpanned.getAtUserStyle().setReadLabel(true);
        mTextNormalSpanned.getAtUserStyle().setHighlight(true);
        mTextNormalSpanned.getAtUserStyle().setClickable(true);

        mTextNormalSpanned.getURLStyle().setHighlight(true);
        mTextNormalSpanned.getURLStyle().setClickable(true);

        mTextNormalSpanned.getNumberStyle().setClickable(true);
        mTextNormalSpanned.getNumberStyle().setHighlight(true);

        mTextNormalSpanned.setMeetingMergeMessageHistory(false);
        mTextNormalSpanned.setFavMessage(false);
        return mTextNormalSpanned;
    }

    /**
     * Fresh on each call and never cached, so callers may change it freely; its styles are
     * clickable and highlighted with the read label off, unlike the normal variant, whose @ style
     * has the read label on.
     */
    private TextSpanned newTextCustomSpanned() {
        return new TextSpanned();
    }

    /**
     * Synchronized on the factory, so concurrent resets do not interleave, but a holder already
     * using the returned object can still see its flags change.
     */
    private synchronized TextStyle newTextNoneURLStyle() {
        if (mTextNoneURLStyle == null) mTextNoneURLStyle = new TextStyle();
        mTextNoneURLStyle.setHighlight(false);
        mTextNoneURLStyle.setClickable(false);
        return mTextNoneURLStyle;
    }

    private synchronized TextStyle newTextNormalURLStyle() {
        if (mTextNormalURLStyle == null) mTextNormalURLStyle = new TextStyle();
        mTextNormalURLStyle.setHighlight(true);
        mTextNormalURLStyle.setClickable(true);
        return mTextNormalURLStyle;
    }

    /**
     * Custom styles are never cached and carry TextStyle's defaults.
     */
    private TextStyle newTextCustomURLStyle() {
        return new TextStyle();
    }

    private synchronized TextStyle newTextNoneNumberStyle() {
        if (mTextNoneNumberStyle == null) mTextNoneNumberStyle = new TextStyle();
        mTextNoneNumberStyle.setClickable(false);
        mTextNoneNumberStyle.setHighlight(false);
        return mTextNoneNumberStyle;
    }

    private synchronized TextStyle newTextNormalNumberStyle() {
        if (mTextNormalNumberStyle == null) mTextNormalNumberStyle = new TextStyle();
        mTextNormalNumberStyle.setClickable(true);
        mTextNormalNumberStyle.setHighlight(true);
        return mTextNormalNumberStyle;
    }

    private TextStyle newTextCustomNumberStyle() {
        return new TextStyle();
    }

    /**
     * Only the @ variants set the read label; the URL and number variants never touch it.
     */
    private synchronized TextStyle newTextNoneAtStyle() {
        if (mTextNoneAtStyle == null) mTextNoneAtStyle = new TextStyle();
        mTextNoneAtStyle.setReadLabel(false);
        mTextNoneAtStyle.setHighlight(false);
        mTextNoneAtStyle.setClickable(false);
        return mTextNoneAtStyle;

    }

    private synchronized TextStyle newTextNormalAtStyle() {
        if (mTextNormalAtStyle == null) mTextNormalAtStyle = new TextStyle();
        mTextNormalAtStyle.setReadLabel(true);
        mTextNormalAtStyle.setClickable(true);
        mTextNormalAtStyle.setHighlight(true);
        return mTextNormalAtStyle;
    }

    private TextStyle newTextCustomAtStyle() {
        return new TextStyle();
    }

}

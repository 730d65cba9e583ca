package com.cynonex.wave.ucm.ui.chat.util.text;

/**
 * Text span generation factory
 *
 */
public interface SpannedFactory {

    /**
     * generate message span
     *
     * @param button {@see SpannedStyle}
     * @return {@see TextSpanned}
     */
    TextSpanned newSpanned(int button);

    /**
     * generate URL text span
     *
     * @param button {@see SpannedStyle}
     * @return {@see TextStyle}
     */
    TextStyle newTextURLStyle(int button);

    /**
     * generate number text span
     *
     * @param button {@see SpannedStyle}
     * @return {@see TextStyle}
     */
    TextStyle newTextNumberStyle(int button);

    /**
     * generate @XXX text span
     *
     * @param button {@see SpannedStyle}
     * @return {@see TextStyle}
     */
    TextStyle newTextAtStyle(int button);
}

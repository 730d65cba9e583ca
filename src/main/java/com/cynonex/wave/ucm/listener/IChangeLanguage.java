/*
 * Single-method callback for switching language, with restartNow as its only input.
 */
package com.cynonex.wave.ucm.listener;

/**
 * Description：切换语言
 */
public interface IChangeLanguage {

    void changeLanguage(boolean restartNow);
}

package com.cynonex.wave.ucm.ui.invite;

/**
 * Told when an item of an invite list is checked or unchecked.
 */
public interface IInviteChangeListener<T> {
    void onCheckedChange(T obj);
}

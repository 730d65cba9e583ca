package com.cynonex.wave.ucm.bean.xml;

/**
 * The conference-event element of a conference-info document; only its presence is read.
 */
public class ConferenceEvent {
}

package com.cynonex.chat.recorder;

/**
 * Record config about audio and video
 */
public class RecordConfig {
}

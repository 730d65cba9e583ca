package com.garnelio.phone.bean;

/**
 * The engine's "audio_record" report (JSON): whether a line is being recorded and since when.
 */
public class AudioRecordStatus {
    private int line;
    /**
     * 1 while recording.
     */
    private int status;
    /**
     * Seconds at which recording started, on the engine's clock.
     */
    private long startTime;
    /**
     * Seconds now, on the engine's clock.
     */
    private long currentTime;

    public int getLine() {
        return line;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}

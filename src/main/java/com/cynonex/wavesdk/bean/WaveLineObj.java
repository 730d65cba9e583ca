/*
 * Public-field record of one line: its id, name, number, state and meeting flag.
 */
package com.cynonex.wavesdk.bean;

import com.cynonex.wavesdk.LineStateEnum;

public class WaveLineObj {
    public int lineId;
    public String mName;
    public String mNumber;
    public LineStateEnum lineStateEnum;
    public boolean isMeeting;
}

package standin.ucserver;

import java.util.ArrayList;
import java.util.List;

/**
 * For tests: the called side (no app) of an ordinary call to a number through the UC server
 * stand-in's SIP side; it sends its requests to the caller's engine and reads what that sent.
 */
public class CalledPhone {

    private final UcServer mServer;
    private final String mNumber;

    public CalledPhone(UcServer server, String number) {
        mServer = server;
        mNumber = number;
    }

    /** Whether the call to its number is going on. */
    public boolean isOnCall() {
        return mServer.sipSide().called(mNumber) != null;
    }

    /** Asks the caller to turn the call to video. */
    public void askForVideo() {
        mServer.sipSide().called(mNumber).out.println("VIDEO_INVITE");
    }

    /** Holds (true) or resumes the call. */
    public void hold(boolean held) {
        mServer.sipSide().called(mNumber).out.println(held ? "HOLD 1" : "HOLD 0");
    }

    /** What the caller's engine sent on the call, in order ("DTMF 5", "VIDEO 1"); empty with no call. */
    public List<String> heard() {
        SipSide.Called called = mServer.sipSide().called(mNumber);
        return called == null ? new ArrayList<>() : called.heard;
    }
}

package standin.ucserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For tests: a phone (no app) on a conference room through the UC server stand-in's SIP side, as
 * the engine stand-in calls in; it keeps the conference information it was last sent.
 */
public class RoomMember implements Closeable {

    private final Socket mSocket;
    private volatile String mCei = "";
    private volatile boolean mHungUp;

    public RoomMember(UcServer server, String number, String extension) throws IOException {
        mSocket = new Socket(InetAddress.getByName("127.0.0.1"), server.sipSide().port());
        new PrintWriter(mSocket.getOutputStream(), true, StandardCharsets.UTF_8).println("INVITE " + number + " " + extension);
        BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null && !"BYE".equals(line)) {
                    if (line.startsWith("CEI ")) {
                        mCei = line.substring(4);
                    }
                }
            } catch (IOException e) {
                // closed
            }
            mHungUp = true;
        }, "room-member-" + extension);
        reader.setDaemon(true);
        reader.start();
    }

    /** Whether the server ended its call. */
    public boolean isHungUp() {
        return mHungUp;
    }

    /** Whether the conference information it last got shows the member of that extension muted. */
    public boolean seesMuted(String extension) {
        return user(extension).contains("muted=\"true\"");
    }

    /** Whether the conference information it last got shows the member of that extension as host. */
    public boolean seesHost(String extension) {
        return user(extension).contains("<entry>admin</entry>");
    }

    /** Whether the conference information it last got shows the member of that extension under that name. */
    public boolean seesName(String extension, String name) {
        return user(extension).contains("display-text=\"" + name + "\"");
    }

    /** Whether the conference information it last got shows the member of that extension on video. */
    public boolean seesVideo(String extension) {
        return user(extension).contains("media-type=\"video\"");
    }

    /** Whether the conference information it last got shows the room being recorded. */
    public boolean seesRecording() {
        return mCei.contains("recording=\"true\"");
    }

    /** Whether the conference information it last got shows the room locked. */
    public boolean seesLocked() {
        return mCei.contains("<locked>true</locked>");
    }

    /** Whether the conference information it last got lets participants unmute themselves. */
    public boolean seesUnmuteAllowed() {
        return mCei.contains("<allow-unmute>yes</allow-unmute>");
    }

    /** Whether the conference information it last got shows the room focused on the member of that extension. */
    public boolean seesFocus(String extension) {
        return user(extension).contains("focus=\"true\"");
    }

    private String user(String extension) {
        Matcher m = Pattern.compile("<user entity=\"" + extension + "\".*?</user>").matcher(mCei);
        return m.find() ? m.group() : "";
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}

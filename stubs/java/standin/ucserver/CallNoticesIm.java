/*
 * Stand-in for the UC server, which can't be had here: the notices of a user's calls on the "/im"
 * WebSocket. A call to the user that no one answered is pushed to the user's logins as
 * "pushMissedCalls" (the caller's number and name, the call's time, callType 0: it came in), and a
 * voicemail message left for the user as "pushVoiceMail" (the caller's number, isCallerLocal 1
 * when the caller is a user of this server), and a call that rang the user's phone and was answered
 * at another of the user's logins as "pushAnsweredElseCalls" (the caller's number and name).
 */
package standin.ucserver;

import com.google.gson.JsonObject;

final class CallNoticesIm {

    private CallNoticesIm() {
    }

    /** A call from number (named name) to the user, at start (seconds), went unanswered. */
    static void missedCall(ImSocket socket, UcServer.User user, String number, String name, long start) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "pushMissedCalls");
        notice.addProperty("callerNum", number);
        notice.addProperty("callerName", name);
        notice.addProperty("callTs", start);
        notice.addProperty("callType", 0);
        notice.addProperty("mediaType", 0);
        socket.push(notice, peer -> peer.user == user && peer.conf == null);
    }

    /** A voicemail message from number was left in the user's box. */
    static void voiceMail(ImSocket socket, UcServer.User user, String number) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "pushVoiceMail");
        notice.addProperty("senderNum", number);
        notice.addProperty("isCallerLocal", socket.server.findUser(number) != null ? 1 : 0);
        socket.push(notice, peer -> peer.user == user && peer.conf == null);
    }

    /** A call from number (named name) to the user was answered at another of the user's logins. */
    static void answeredElsewhere(ImSocket socket, UcServer.User user, String number, String name) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "pushAnsweredElseCalls");
        notice.addProperty("callerNum", number);
        notice.addProperty("callerName", name);
        socket.push(notice, peer -> peer.user == user && peer.conf == null);
    }
}

package runner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

/** The server's end of a plain socket, for tests of an app's own packet client. */
public class Peer {
    /** Runs the main looper until the listener's calls, kept in got, hold what, or 15 s run out; true when found. */
    public static boolean heard(List<String> got, String what) throws InterruptedException {
        for (int i = 0; i < 300 && !got.contains(what); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        return got.contains(what);
    }

    /** The next n frames (each up to its 0x04) that the client wrote, or what came before the stream ended. */
    public static String frames(Socket s, int n) throws Exception {
        StringBuilder b = new StringBuilder();
        InputStream in = s.getInputStream();
        while (n > 0) { int c = in.read(); if (c == -1) { break; } b.append((char) c); if (c == 4) { n--; } }
        return b.toString();
    }
}

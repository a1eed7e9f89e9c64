package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.function.BiConsumer;

/** The server's end of a plain socket, for tests of an app's own packet client. */
public class Peer {
    /** Runs the main looper until the listener's calls, kept in got, hold what, or 15 s run out; true when found. */
    public static boolean heard(List<String> got, String what) throws InterruptedException {
        // 300 rounds of 50 ms make the 15 s; idling the main looper runs the posted listener calls
        // that fill got.
        for (int i = 0; i < 300 && !got.contains(what); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        return got.contains(what);
    }

    /** The first connection of a client that was handed A=1 and B=2 before ss listened: once it is connected, send
     *  hands it C=3, and all three frames must arrive in order; then a frame after stray bytes must reach its
     *  listener, whose calls are kept in got. Returns the connection. */
    public static Socket firstContact(ServerSocket ss, List<String> got, BiConsumer<String, String> send) throws Exception {
        // A frame is \1, head, \2, body, \3, then \4; A=1 goes as \1A\2 1\3\4 without the space.
        String S = "\1", X = "\2", E = "\3";
        Socket s = ss.accept();
        // A client that stops writing makes the read in frames fail after 20 s rather than hang
        // the test.
        s.setSoTimeout(20000);
        assertTrue(got.toString(), heard(got, "Connected"));
        send.accept("C", "3");
        assertEquals(S + "A" + X + "1" + E + "\4" + S + "B" + X + "2" + E + "\4" + S + "C" + X + "3" + E + "\4", frames(s, 3));
        // Stray bytes: a frame with no head and a CR LF ahead of a whole Host=Id frame.
        s.getOutputStream().write((X + "Id" + E + "\4\r\n" + S + "Host" + X + "Id" + E + "\4").getBytes());
        assertTrue(got.toString(), heard(got, "Host=Id"));
        return s;
    }

    /** The next n frames (each up to its 0x04) that the client wrote, or what came before the stream ended. */
    public static String frames(Socket s, int n) throws Exception {
        StringBuilder b = new StringBuilder();
        InputStream in = s.getInputStream();
        // One byte at a time, so nothing after the nth 0x04 is taken from the stream.
        while (n > 0) { int c = in.read(); if (c == -1) { break; } b.append((char) c); if (c == 4) { n--; } }
        return b.toString();
    }
}

package runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in booking server (stubs/) as its own process and keeps what it prints. */
public class StandIn {
    private final Process Proc;
    private final List<String> Lines = new ArrayList<>();
    private final PrintStream Console;

    /**
     * Runs BookingServer with this JVM's own java binary and class path; echoSms prints each SMS
     * line as it arrives.
     */
    public StandIn(boolean echoSms) throws Exception {
        String root = System.getProperty("standin.root", ".");
        ProcessBuilder b = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Dstandin.data=" + new File(root, "stubs/data"),
            "-Dstandin.key=" + new File(root, "stubs/target/stripe-standin.p12"),
            "-Dstandin.step=" + System.getProperty("standin.step", "5"), "standin.server.BookingServer");
        // Merged so the one reader thread sees the server's errors too, and the child never stalls
        // on a full error pipe.
        b.redirectErrorStream(true);
        Proc = b.start();
        // Autoflush sends each console command as soon as it is printed.
        Console = new PrintStream(Proc.getOutputStream(), true);
        BufferedReader r = new BufferedReader(new InputStreamReader(Proc.getInputStream()));
        Thread t = new Thread(() -> {
            try {
                for (String l; (l = r.readLine()) != null; ) {
                    synchronized (Lines) { Lines.add(l); }
                    if (echoSms && l.startsWith("SMS to ")) { System.out.println("  " + l); }
                }
            } catch (Exception e) { }
        });
        // Daemon, so the reader never keeps the test JVM alive.
        t.setDaemon(true);
        t.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Proc::destroy));
        // Gives the server time to start listening before a test connects.
        Thread.sleep(700);
    }

    /** The last PIN the server sent by SMS to that number, waiting up to 10 s for it. */
    public String pin(String number) throws InterruptedException {
        Pattern p = Pattern.compile("SMS to " + Pattern.quote(number) + ": (\\d{4})");
        for (int i = 0; i < 100; i++) {
            String pin = null;
            // Every line is scanned and the last match kept, so a resent PIN wins over an earlier
            // one.
            synchronized (Lines) { for (String l : Lines) { Matcher m = p.matcher(l); if (m.find()) { pin = m.group(1); } } }
            if (pin != null) { return pin; }
            Thread.sleep(100);
        }
        return null;
    }

    /** Gives the server's operator console one command (see BookingServer); returns how many lines it had printed before. */
    public int send(String command) {
        int n;
        synchronized (Lines) { n = Lines.size(); }
        Console.println(command);
        return n;
    }

    /** What the server has printed from line n on. */
    public List<String> since(int n) {
        // An n past the end gives an empty list; the copy can be read outside the lock.
        synchronized (Lines) { return new ArrayList<>(Lines.subList(Math.min(n, Lines.size()), Lines.size())); }
    }

    /** Stops the server and waits until it has gone, so that its port is free again. */
    public void stop() { Proc.destroy(); Proc.onExit().join(); }
}

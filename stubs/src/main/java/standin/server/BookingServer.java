// Part of the stand-in booking server: stands in for the booking server both apps reach on TCP port 11601
// (appsvr.example, booking-host.example). Plain JDK; one thread per connection, one scheduler thread for the jobs.
// Run: java [-Dstandin.data=stubs/data] [-Dstandin.step=5] [-Dstandin.key=stubs/target/stripe-standin.p12]
//   -cp stubs/target/classes standin.server.BookingServer [port]; it starts the card token stand-in (CardTokens) too.
// Operator console on standard input, one command a line: msg <mode> <title>|<head>|<body>, checkid, checkloc, shutdown
// (sent to every connection), noshow <jid>, step (moves every job on one step now), hold on|off (bookings wait for
// the operator), accept, reject <reason> (answer the oldest waiting booking), users (who is on which screen).
package standin.server;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.*;

public final class BookingServer {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.US_ASCII);
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Handler handler;

    private BookingServer(Data data) { handler = new Handler(new Store(data), this); }

    static void log(String s) { OUT.println(s); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11601;
        String dir = System.getProperty("standin.data", "stubs/data");
        long step = Math.round(Double.parseDouble(System.getProperty("standin.step", "5")) * 1000);
        BookingServer s = new BookingServer(new Data(Path.of(dir)));
        try (ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(() -> {
                try { s.handler.tick(); } catch (RuntimeException e) { log("step failed: " + e); }
            }, step, step, TimeUnit.MILLISECONDS);
            log("booking stand-in on 127.0.0.1:" + port + ", data " + dir + ", step " + step + " ms");
            CardTokens.start(Path.of(System.getProperty("standin.key", "stubs/target/stripe-standin.p12")));
            Thread console = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String l; (l = r.readLine()) != null; ) if (!l.isBlank()) log("console " + l.trim() + ": " + s.handler.console(l));
                } catch (IOException | RuntimeException e) { log("console failed: " + e); }
            }, "console");
            console.setDaemon(true);
            console.start();
            for (int n = 1; ; n++) {
                Conn c = s.new Conn(ss.accept(), n);
                s.conns.add(c);
                new Thread(c::run, "conn-" + n).start();
            }
        }
    }

    /** Sends to every connection; returns how many there are. */
    int pushAll(Pack p) {
        for (Conn c : conns) c.send(p);
        return conns.size();
    }

    /** Sends to every connection of that user. */
    void push(Store.User u, Pack p) {
        for (Conn c : conns) if (c.user == u) c.send(p);
    }

    final class Conn {
        final int id;
        private final Socket so;
        volatile Store.User user;

        Conn(Socket so, int id) { this.so = so; this.id = id; }

        /** Reads frames up to each EOT (the client writes UTF-8); never closes the connection itself. */
        void run() {
            log("c" + id + " connected");
            try (InputStream in = new BufferedInputStream(so.getInputStream())) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    if (b != Pack.EOT) { buf.write(b); continue; }
                    Pack q = Pack.parse(buf.toString(StandardCharsets.UTF_8));
                    buf.reset();
                    if (q == null) continue;
                    log("c" + id + " <- " + q.show());
                    try { handler.handle(this, q); } catch (RuntimeException e) { log("c" + id + " failed: " + e); }
                }
            } catch (IOException e) {
                log("c" + id + " " + e.getMessage());
            }
            conns.remove(this);
            log("c" + id + " closed by the client");
            try { so.close(); } catch (IOException ignored) { }
        }

        synchronized void send(Pack p) {
            try {
                OutputStream o = so.getOutputStream();
                o.write(p.bytes());
                o.flush();
                log("c" + id + " -> " + p.show());
            } catch (IOException e) {
                log("c" + id + " send failed: " + e.getMessage());
            }
        }
    }
}

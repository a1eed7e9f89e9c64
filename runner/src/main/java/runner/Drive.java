/*
 * Runs the booking server as a StandIn process, opens the activity named by the drive.activity
 * property through a Device, and then reads steps from standard input until "quit" or end of
 * input. Each line is split into a verb and its arguments and handed to the matching Device
 * method, or for "server" to the server's console. After each step it pumps 300 ms and prints the
 * report, so toasts and started activities show once. A step that throws is printed as failed and
 * the loop goes on.
 */
package runner;

import android.app.Activity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in server, then the activity named by -Ddrive.activity, and lets a person
 * drive it from standard input, printing the screen after each step. -Ddrive.grant lists the
 * permissions granted at install (comma separated). "server COMMAND" gives the stand-in server's operator console
 * a command and prints what the server printed meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Drive {
    @Test
    @SuppressWarnings("unchecked")
    public void drive() throws Exception {
        // true echoes the server's "SMS to" lines, so a person driving the app can see the PINs
        // sent.
        StandIn server = new StandIn(true);
        String grant = System.getProperty("drive.grant", "");
        Device d = new Device((Class<? extends Activity>) Class.forName(System.getProperty("drive.activity")),
            grant.isEmpty() ? new String[0] : grant.split(","));
        System.out.print(d.report());
        System.out.println("steps: tap ID|TEXT, type ID TEXT|YYYY-MM-DD|HH:MM, enter ID, back, menu ID|home, allow, wait SECONDS, gps LAT LON, shot FILE.png, server COMMAND, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null; ) {
            // At most three words, so the text for "type" keeps its own spaces.
            String[] w = l.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    // Takes the whole rest of the line so that button text with spaces matches; a
                    // bare "tap" throws here and is reported as a failed step.
                    case "tap": d.tap(l.trim().substring(4).trim()); break;
                    case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": d.enter(w[1]); break;
                    case "back": d.back(); break;
                    case "menu": d.menu(w[1]); break;
                    case "allow": d.allow(); break;
                    // Seconds may be fractional: "wait 1.5" pumps 1500 ms.
                    case "wait": d.pump((long) (Double.parseDouble(w[1]) * 1000)); break;
                    // A comma is taken as a decimal point, so "55,8 -4,16" reads as 55.8 and
                    // -4.16.
                    case "gps": d.gps(Double.parseDouble(w[1].replace(',', '.')), Double.parseDouble(w[2].replace(',', '.'))); break;
                    case "shot": d.shot(w[1]); System.out.println("  saved " + w[1]); break;
                    case "server": {
                        // n is how many lines the server had printed before the command, so only
                        // what it printed in reply is shown.
                        int n = server.send(l.trim().substring(6).trim());
                        d.pump(1000);
                        for (String x : server.since(n)) { System.out.println("  server: " + x); }
                        break;
                    }
                    // Returns at once, with no final report.
                    case "quit": server.stop(); return;
                    // A blank line prints no report.
                    case "": continue;
                    default: System.out.println("  unknown step: " + w[0]); continue;
                }
            } catch (Exception e) {
                System.out.println("  step failed: " + e);
            }
            d.pump(300);
            System.out.print(d.report());
        }
        server.stop();
    }
}

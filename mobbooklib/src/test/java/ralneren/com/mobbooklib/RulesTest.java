/*
 * Checks, under Robolectric, the rules the app's other code rests on. Every compiled resource id
 * must name its own resource. Packets frame tags and values between control bytes, and ClsTList
 * cuts a tagged field into blocks and parts. ClsJob maps server codes to statuses. The bookme
 * activity reads numbers out of text. ClsPacketClient queues sends made before it connects and
 * reads frames past stray bytes. ClsGps2 prefers the newest cached fix and then live GPS fixes.
 */
package ralneren.com.mobbooklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import runner.Peer;

/** The rules the jobs rest on: resource ids, packet framing, lists, job status codes, numbers in text, the packet
 *  client's sending and reading, GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Framing bytes: S opens a tag, X divides the tag from its value, E ends the value, and a
     * whole packet ends in 0x04.
     */
    static final String S = "\1", X = "\2", E = "\3";

    @Test
    public void committedIdsNameTheirResources() throws Exception {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        int n = 0;
        // Both R classes are walked, the library's and the app's, so ids from either must resolve
        // through the one application Resources.
        for (Class<?> c : new Class<?>[] {R.class, datamaster.easybook.xzcarscambuslang.R.class}) {
            for (Class<?> t : c.getClasses()) {
                for (Field f : t.getFields()) {
                    int id = f.getInt(null);
                    // Each R inner class is named after a resource type (such as id or drawable),
                    // so "class/field" must equal "type/entry" as Resources reports them for that
                    // id.
                    assertEquals(t.getSimpleName() + "/" + f.getName(), r.getResourceTypeName(id) + "/" + r.getResourceEntryName(id));
                    n++;
                }
            }
        }
        // Pins the total field count, so adding or removing a resource fails here until this count
        // is updated.
        assertEquals(386, n);
    }

    @Test
    public void packetsFrameTagsAndBlocks() {
        ClsUniPack p = new ClsUniPack();
        p.PackHeader("APPR", "JBupd");
        p.PackHeader("CarN", "12");
        p.PackHeader("Car", "Black estate");
        String raw = p.PacketToSend();
        assertEquals(S + "APPR" + X + "JBupd" + E + S + "CarN" + X + "12" + E + S + "Car" + X + "Black estate" + E + "\4", raw);
        ClsUniPack q = new ClsUniPack(raw);
        assertEquals("APPR/JBupd", q.Header + "/" + q.Body);
        assertEquals("Black estate", q.SeekData("Car"));
        assertEquals("", q.SeekData("Nth"));

        // A value with blocks ended by 0x07 and parts divided by 0x1F; the trailing 0x07 leaves an
        // empty third block, hence 3 blocks, and asking for block 3 gives "".
        q = new ClsUniPack(S + "Street" + X + E + S + "altlst" + X + "A112 Main St\0371\037Cambuslang\037103\7R2Main St\7" + E + "\4");
        assertEquals(3, q.GetBlock("altlst"));
        assertEquals("R2Main St", q.GetBlockData(2));
        assertEquals("", q.GetBlockData(3));
        // With 2, the first two characters of each block are its tag ("A1", "R2"), and the rest is
        // split into parts: "12 Main St", "1", "Cambuslang", "103".
        ClsTList l = new ClsTList(q, "altlst", 2);
        assertEquals(3, l.Size);
        assertEquals("A1 R2", l.Tag(1) + " " + l.Tag(2));
        assertEquals("12 Main St|1|Cambuslang|103", String.join("|", l.GetPart(1, 0), l.GetPart(1, 1), l.GetPart(1, 2), l.GetPart(1, 3)));
        assertEquals("Main St", l.GetPart(2, 0));
        // A missing part, a part past the end and a row past Size all give "" rather than
        // throwing.
        assertEquals("", l.GetPart(2, 1) + l.GetPart(1, 4) + l.GetPart(9, 0));
        // A tag absent from the packet gives an empty list.
        assertEquals(0, new ClsTList(q, "POP", 2).Size);
    }

    @Test
    public void jobStatusCodes() {
        ClsJob j = new ClsJob();
        assertTrue(j.IsStatus(JBStat.AwDi) && !j.ShowCarOnMap && j.JID == 0);
        String[] code = {"SJB", "SACK", "ACK", "JACK", "FU", "OK", "REJ", "AD", "OR", "AR", "POB", "CL", "CN", "NS", "WC"};
        // to[i] is the status code[i] must yield; SJB, SACK and ACK all lead to BkSvrAck.
        JBStat[] to = {JBStat.BkSvrAck, JBStat.BkSvrAck, JBStat.BkSvrAck, JBStat.BkChk, JBStat.PrBk, JBStat.AwDi, JBStat.Rej,
            JBStat.AwDi, JBStat.OR, JBStat.ARIV, JBStat.POB, JBStat.COMP, JBStat.Can, JBStat.NoSh, JBStat.WrongC};
        for (int i = 0; i < code.length; i++) {
            assertEquals(code[i], to[i], j.SetStatus(code[i]));
            // Only FU, OK, AD, OR, AR and WC leave the job cancellable.
            assertEquals(code[i], Arrays.asList("FU", "OK", "AD", "OR", "AR", "WC").contains(code[i]), j.CanCancel);
            assertFalse(code[i], j.StatText().equals("Unknown"));
        }
        j.SetStatus("OR");
        // An unknown code keeps the status OR and reports it, yet StatText turns "Unknown" and
        // cancelling is barred.
        assertEquals(JBStat.OR, j.SetStatus("ALC"));
        assertEquals("Unknown", j.StatText());
        assertFalse(j.CanCancel);
        j.CarNum = 12;
        j.SetCar(55.8f, -4.15f);
        assertTrue(j.ShowCarOnMap);
        j.SetStatus("WC");
        // WC hides the car from the map and resets CarNum to 0.
        assertFalse(j.ShowCarOnMap || j.CarNum != 0);
    }

    @Test
    public void numbersFromText() {
        bookme m = Robolectric.buildActivity(bookme.class).get();
        // VAL skips leading spaces, reads digits and stops at the first non-digit: " 42abc" gives
        // 42. A minus sign, "" and null all give 0.
        assertEquals(42, m.VAL(" 42abc"));
        assertEquals(0, m.VAL("-5") + m.VAL("") + m.VAL(null));
        // VALF keeps the sign and the decimal point and ignores a trailing letter; a second point
        // ("1.2.3") gives 0.
        assertEquals(51.5f, m.VALF("51.5N"), 0);
        assertEquals(-4.16f, m.VALF("-4.16W"), 0);
        assertEquals(0f, m.VALF("1.2.3"), 0);
    }

    /** The packet client as ClsServerCtrl drives it: what is sent before it connects goes out once it has, a
     *  frame after stray bytes is read, and closing it, before it ever connected or right before a send, is safe. */
    @Test
    public void packetClientSendsAllAndReadsEachFrame() throws Exception {
        // Closing a client that never connected must not throw.
        new ClsPacketClient().CloseConnection();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        ClsPacketClient c = new ClsPacketClient();
        c.registerListener(new ClsPacketClient.InfPacketClient() {
            public void PacketArrival(ClsUniPack p) { got.add(p.Header + "=" + p.Body); }
            public void StatusUpdate(String st) { got.add(st); }
        });
        int port;
        // Reserves a free port and releases it at once, so the client first dials a port where
        // nothing listens.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        c.Connect("127.0.0.1", port, true);
        // Both sends are queued before any server listens; firstContact expects them on the wire,
        // in order, ahead of C=3.
        c.SendQuick("A", "1");
        c.SendQuick("B", "2");
        try (ServerSocket ss = new ServerSocket(port)) {
            ss.setSoTimeout(20000);
            Socket s = Peer.firstContact(ss, got, c::SendQuick);
            c.CloseConnection();
            got.clear();
            // A send after CloseConnection makes the client connect again, which the second accept
            // and the "Connected" status prove.
            c.SendQuick("D", "4");
            Socket s2 = ss.accept();
            s2.setSoTimeout(20000);
            assertTrue(got.toString(), Peer.heard(got, "Connected"));
            c.CloseConnection();
            // The stream ends with no bytes, so the D frame was not carried onto the new
            // connection.
            assertEquals("", Peer.frames(s2, 1));
        }
    }

    /** ClsGps2 as bookme starts it: the newest cached fix of any provider, then a GPS fix that has no extras. */
    @Test
    public void gpsTakesTheNewestCachedFixThenLiveFixes() {
        Context a = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager m = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // The network fix (time 2000) is newer than the GPS fix (time 1000), so Start must take
        // 55.8196 and report Provider "Last".
        shadowOf(m).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 55.8196, 2000));
        shadowOf(m).simulateLocation(fix(LocationManager.GPS_PROVIDER, 55.8095, 1000));
        ClsGps2 g = new ClsGps2(m);
        List<Boolean> calls = new ArrayList<>();
        g.registerListener(calls::add);
        g.Start();
        assertEquals("55.8196 Last", g.Latitude + " " + g.Provider);
        shadowOf(m).simulateLocation(fix(LocationManager.GPS_PROVIDER, 55.8100, 3000));
        // The live fix reaches ClsGps2 only once the main looper runs; the listener is then called
        // once, with true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55.8100 GPS [true]", g.Latitude + " " + g.Provider + " " + calls);
        g.Stop();
    }

    /**
     * Every fix shares one longitude and is stamped with the current elapsed-realtime clock; only
     * provider, latitude and wall time vary.
     */
    private static Location fix(String provider, double lat, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(-4.16);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}

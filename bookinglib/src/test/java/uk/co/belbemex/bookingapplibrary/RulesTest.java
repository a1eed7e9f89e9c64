/*
 * Checks the booking library's rules under Robolectric without a server or screen, each test
 * building its own objects. Pickup times go through the at helper, which sets time and date and
 * then computes both differences before any flag is read. Pay methods and setting strings are
 * parsed from text and written back. One ClsJob is fed each status code in turn, and the packet
 * client is run against a local ServerSocket through the Peer helpers.
 */
package uk.co.belbemex.bookingapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import runner.Peer;

/** The rules the jobs rest on: pickup dates and times, stored payment methods, settings strings, status codes, the
 *  packet client's sending and reading. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The date a number of days from today in dd/MM/yyyy; negative values give past days, so
     * day(-1) is yesterday.
     */
    private static String day(int from) { return LocalDate.now().plusDays(from).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); }

    private static ClsDateTime at(String time, String date) {
        ClsDateTime t = new ClsDateTime();
        t.SetTime(time);
        t.SetDate(date);
        // Both diffs run after both setters, since the flags and texts the tests read come from
        // them.
        t.MinutesDiff();
        t.DaysDiff();
        return t;
    }

    @Test
    public void pickupTimesAreNowTodayTomorrowLaterOrPast() {
        // An empty time and date read as about now, today.
        ClsDateTime t = at("", "");
        assertTrue(t.IsToday && t.IsAboutNow && !t.PastTime && !t.PastDate);
        t = at("7:05", day(1));
        // A single-digit hour comes back zero-padded, so 7:05 becomes 07:05.
        assertEquals("07:05 " + day(1) + " Tomorrow", t.ShortTime + " " + t.ShortDate + " " + t.DaysDiffText());
        assertFalse(t.IsToday || t.IsAboutNow || t.PastTime || t.PastDate);
        // Three days ahead falls to the On form with the date itself.
        assertEquals("On " + day(3), at("10:00", day(3)).DaysDiffText());
        // Late yesterday is past on both date and time.
        t = at("23:55", day(-1));
        assertTrue(t.PastDate && t.PastTime);
        // A date string not in dd/MM/yyyy still leaves the pickup counted as today.
        assertTrue(at("10:00", "next week").IsToday);
    }

    @Test
    public void storedPayMethodsComeBackFromTheirText() {
        ClsPayMethod a = new ClsPayMethod(), c = new ClsPayMethod();
        a.Type = PayTypes.Account;
        a.ViewName = a.ACCName = "ACC100";
        // The password holds a comma and %2C, so the round trip through AsString and the text
        // constructor must keep it whole and leave Data and Data2 empty.
        a.Password = "brass,4%2C";
        // Card text gives type, view name, token, two empty fields, expiry and last four, and
        // AsString must return exactly the same string.
        c.FromString("3,Card XXXX 4242,cus_9f,,,12/30,4242");
        ClsPayMethod b = new ClsPayMethod(a.AsString());
        assertEquals(PayTypes.Account + " ACC100 brass,4%2C", b.Type + " " + b.ACCName + " " + b.Password);
        assertEquals("", b.Data + b.Data2);
        assertEquals(a.AsString(), b.AsString());
        assertEquals(PayTypes.Card + " Card XXXX 4242 cus_9f 4242", c.Type + " " + c.ViewName + " " + c.Token + " " + c.Data2);
        assertEquals("3,Card XXXX 4242,cus_9f,,,12/30,4242", c.AsString());
    }

    @Test
    public void settingStringsSwitchPaymentAndLoyaltyOptions() {
        ClsCompany c = new ClsCompany(RuntimeEnvironment.getApplication());
        // Each # flag turns its option on, options not named stay off, and PK= carries the key
        // value.
        c.SetPaymentSettings("#PAY#ACC#CARD#PK=pk_test_x");
        assertTrue(c.EnablePayments && c.EnableAccounts && c.EnableStripePay);
        assertFalse(c.EnableChipPin || c.StripeSCA || c.ForceDest);
        assertEquals("pk_test_x", c.StripePubKey);
        // A bare flag such as CP has an empty value yet counts as enabled, while C, a prefix of
        // it, does not.
        ClsSettingString s = new ClsSettingString("#MaxP=8#F=1.5#CP");
        assertEquals(8, s.GetInt("MaxP"));
        assertEquals(1.5f, s.GetFloat("F"), 0);
        assertEquals("", s.GetSetting("CP"));
        assertTrue(s.isEnabled("CP") && !s.isEnabled("C"));
        ClsLoyaltyCard l = new ClsLoyaltyCard();
        l.SetLoyaltySettings("#s#d6");
        assertTrue(l._active && l._string && l._d6 && !l._d4);
        // An empty string turns every loyalty flag back off.
        l.SetLoyaltySettings("");
        assertFalse(l._active || l._string || l._d6);
    }

    @Test
    public void statusCodesGiveStateTextAndCancel() {
        ClsJob j = new ClsJob();
        StringBuilder b = new StringBuilder();
        // The codes go in this order to one job; a plus marks those after which CanCancel is true,
        // and the unknown XX gives WrongC with Unknown and no cancel.
        for (String c : "SJB SACK ACK JACK FU OK REJ AD ALC OR AR POB NS CN CL WC XX".split(" ")) {
            JBStat x = j.SetStatus(c);
            b.append(c).append('=').append(x).append(' ').append(j.StatText()).append(j.CanCancel ? " +" : "").append('\n');
        }
        assertEquals("SJB=BkSvrAck Sending To Server\nSACK=BkSvrAck Sending Booking\nACK=BkSvrAck Waiting For Operator\n"
            + "JACK=BkChk Operator Checking Booking\nFU=PrBk Not Due Yet +\nOK=AwDi Awaiting Dispatch +\nREJ=Rej Booking Rejected\n"
            + "AD=AwDi Awaiting Dispatch +\nALC=AwDi Job In Progress\nOR=OR On Route To Pick Up +\nAR=ARIV Arriving At Pick Up +\n"
            + "POB=POB Picked Up Customer\nNS=NoSh Could Not Find Customer\nCN=Can Job Canceled\nCL=COMP Completed Job\n"
            + "WC=WrongC Changing Car +\nXX=WrongC Unknown\n", b.toString());
        // ShowCarOnMap is still false after every code.
        assertFalse(j.ShowCarOnMap);
    }

    /** The packet client as ClsServerCtrl drives it: what is sent before it connects goes out once it has, a frame
     *  after stray bytes is read, and after the line drops, its own task connects again and ResumeConnection starts
     *  no second one. */
    @Test
    public void packetClientSendsAllAndReadsEachFrame() throws Exception {
        // Control characters that bound a frame: start, then header, separator, body, end, and one
        // more byte, as the expected frame shows.
        String S = "\1", X = "\2", E = "\3";
        // Synchronized because the listener may be called from the client's task while the test
        // thread reads the list.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        ClsPacketClient c = new ClsPacketClient();
        c.registerListener(new ClsPacketClient.InfPacketClient() {
            public void StatusUpdate(String st) { got.add(st); }
            public void PacketArrival(ClsUniPack p) { got.add(p.Header + "=" + p.Body); }
        });
        int port;
        // Opening and closing a socket on port 0 finds a free port, so the client first aims at a
        // port where nothing listens yet.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        c.Connect("127.0.0.1", port, true);
        // A and B are queued before anything listens and must reach the first connection once the
        // server socket opens.
        c.SendQuick("A", "1");
        c.SendQuick("B", "2");
        try (ServerSocket ss = new ServerSocket(port)) {
            ss.setSoTimeout(20000);
            Socket s = Peer.firstContact(ss, got, c::SendQuick);
            // Closing the first socket drops the line; the client's own task must reconnect,
            // report Connected and be accepted as s2.
            s.close();
            got.clear();
            Socket s2 = ss.accept();
            s2.setSoTimeout(20000);
            assertTrue(got.toString(), Peer.heard(got, "Connected"));
            // ResumeConnection on a live connection opens no second one, so the next frame arrives
            // on s2.
            c.ResumeConnection();
            c.SendQuick("D", "4");
            assertEquals(S + "D" + X + "4" + E + "\4", Peer.frames(s2, 1));
            // After ShutDown no further frame arrives, which Peer.frames returns as an empty
            // string.
            c.ShutDown();
            assertEquals("", Peer.frames(s2, 1));
        }
    }
}

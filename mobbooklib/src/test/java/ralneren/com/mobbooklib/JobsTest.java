/*
 * Drives the bookme app end to end under Robolectric against a StandIn server, with this app's
 * screens and view names. start writes the verified-user preferences when asked and calls open,
 * which builds a fresh Device, keeps its app in Mi and gives it a GPS fix; a known user must then
 * reach ScrLocateMe before the test goes on. The see, heard and step helpers poll the screen and
 * the server's printed lines, while server.send issues console commands. end shuts the app down
 * before the server stops, so no socket task outlives a test.
 */
package ralneren.com.mobbooklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.widget.TimePicker;
import java.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import runner.Device;
import runner.StandIn;

/** The jobs (notes §1) from bookme's start, against the stand-in server; jobs move on only by its console's "step". */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * One number shared by the stored preferences, the setup screen and server.pin, so all three
     * refer to the same user.
     */
    static final String PHONE = "07700900123";
    StandIn server;
    Device d;
    bookme Mi;

    @Before
    public void serve() throws Exception {
        // Set before the StandIn is constructed so the property is in place when it is built.
        System.setProperty("standin.step", "3600");
        server = new StandIn(false);
    }

    /** The app's own ShutDown ends its socket task once the server is gone; left running, it holds
     *  AsyncTask's serial executor and the next test's app never connects. */
    @After
    public void end() {
        // The app shuts down before the server stops, and only if a test got as far as opening it.
        if (Mi != null) { Mi.ShutDown(); }
        server.stop();
    }

    private void start(boolean known) {
        Context c = RuntimeEnvironment.getApplication();
        if (known) {
            c.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("Cnum", PHONE).putString("Cname", "Ann").commit();
            c.getSharedPreferences("PinValid", Context.MODE_PRIVATE).edit().putBoolean("Val", true).commit();
        }
        open();
        // Every test that starts with a known user begins on ScrLocateMe.
        if (known) { see("ScrLocateMe"); }
    }

    private void open() {
        // Fine location is granted up front and a fix given at once, so the locate screen has a
        // position; this point is the one later shown as 12 Main Street.
        d = new Device(bookme.class, Manifest.permission.ACCESS_FINE_LOCATION);
        Mi = (bookme) d.App;
        d.gps(55.8095, -4.1618);
    }

    private void see(String what) { assertTrue(what + " not on\n" + d.screen(), d.waitFor(what, 30)); }

    private void heard(int from, String what) { assertTrue(what + " not in " + server.since(from), d.heard(server, from, what, 10)); }

    private void step(String until) {
        // Sends at most eight steps, each with a short wait, and stops as soon as until shows.
        for (int i = 0; i < 8 && !d.screen().contains(until); i++) { server.send("step"); d.waitFor(until, 2); }
        see(until);
    }

    /**
     * Screen text from the first pincar onward, so two calls differ once the car pin moves; with
     * no pincar on screen, indexOf gives -1 and substring throws.
     */
    private String car() { String s = d.screen(); return s.substring(s.indexOf("pincar")); }

    @Test
    public void firstRunSetsUpUnlocksAndLocates() throws Exception {
        start(false);
        see("field tvSUCustName");
        see("field tvSUPhoneNum");
        // OK with the phone typed but the name still empty goes nowhere and starts no connection;
        // only after the name is filled does OK reach the unlock screen.
        d.type("tvSUPhoneNum", PHONE);
        d.tap("ButOK");
        assertFalse(d.screen().contains("Connecting"));
        d.type("tvSUCustName", "Ann");
        d.tap("ButOK");
        see("ScrUnlock");
        String pin = server.pin(PHONE);
        // The name is stored and the server's user ID held before any PIN is entered.
        assertEquals("Ann", Mi.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("Cname", ""));
        assertFalse(Mi.Server.NoUserID);
        // A wrong PIN, chosen never to equal the issued one, is refused by toast; the right one
        // opens the locate screen showing free cars, GPS and network status.
        d.type("TxtBetaPass", pin.equals("0000") ? "1111" : "0000");
        d.tap("butUnlock");
        assertEquals("Pin Invalid", ShadowToast.getTextOfLatestToast());
        d.type("TxtBetaPass", pin);
        d.tap("butUnlock");
        see("Free Cars 4");
        see("TxtSPStatGPS: Good");
        see("TxtSPStatNet: Ready");
        see("tvAddr1: 12 Main Street");
        // A new fix moves the pickup to the street it falls on.
        d.gps(55.8196, -4.1713);
        see("tvAddr1: Railway Station");
        // Exactly one ReqIDPin reaches the server across the whole setup.
        assertEquals(1, server.since(0).stream().filter(l -> l.contains("<- AppSes=ReqIDPin")).count());
    }

    @Test
    public void bookAndRideToTheEnd() {
        start(true);
        // With hold on sent, confirming waits for the operator until the console's accept.
        server.send("hold on");
        d.tap("butLoMeChange");
        d.tap("Main Street");
        see("Enter House Number");
        d.type("TxtEdHouse", "7");
        d.enter("TxtEdHouse");
        d.tap("butSADone");
        see("tvAddr1: 7 Main Street");
        d.tap("butLoMeBook");
        d.tap("butCfDest");
        see("Airport Departures");
        d.tap("Hospital Main Entrance");
        d.tap("butSDOK");
        see("tvCfDest: Hospital Main Entrance");
        d.tap("butCfTime");
        TimePicker tp = (TimePicker) d.view("timePicker1");
        LocalTime t = LocalTime.now().plusMinutes(10);
        // The picker is set ten minutes ahead, minutes rounded down to five and capped at 50, then
        // the increment arrow adds five; 14:37 gives 14:35 then 14:40, and a minute of 57 caps at
        // 50 then 55, so the hour never rolls over.
        tp.setHour(t.getHour());
        tp.setMinute(Math.min(t.getMinute() / 5 * 5, 50));
        String at = String.format("At %02d:%02d", t.getHour(), tp.getMinute() + 5);
        d.tap("minute/increment");
        d.tap("butPuTimeOK");
        see(at);
        d.tap("butCfOpts");
        // Five adds give eight people, so the count starts at three here.
        for (int i = 0; i < 5; i++) { d.tap("butJOadd"); }
        d.tap("cbJOWandR");
        d.tap("cbJOLowfloor");
        d.tap("Pet Friendly");
        d.type("tbComment", "Ring the bell");
        d.tap("butJOOK");
        see("For 8 People");
        assertEquals("*Wr*Lf*PE Ring the bell", Mi.Job.Opts + " " + Mi.Job.Comment);
        d.tap("butConfirm");
        see("Waiting For Operator");
        server.send("accept");
        see("Reference No : 1001");
        see("Awaiting Dispatch");
        // Steps until on route, then one more step must change the car pin text within thirty
        // short pumps, showing the car moved.
        step("On Route To Pick Up");
        String car = car();
        server.send("step");
        for (int i = 0; i < 30 && car().equals(car); i++) { d.pump(100); }
        assertFalse(car, car().equals(car));
        step("I'm On The Way");
        // Tapping the first tracking button sends Here to the server.
        d.tap("butTrCmd1");
        heard(0, "Cmd=Here");
        server.send("step");
        see("Picked Up Customer");
        step("ARRIVED AT DESTINATION");
        // At the destination the call button dials the company number, and the shutdown command
        // then closes the app.
        d.tap("butCall");
        assertEquals("tel:01410000000", shadowOf(Mi).getNextStartedActivity().getData().toString());
        server.send("shutdown");
        see("app closed");
    }

    @Test
    public void cancelFromTheJobList() {
        start(true);
        d.tap("butLoMeBook");
        d.tap("butConfirm");
        see("Reference No : 1001");
        d.tap("butExit");
        see("ScrJobList");
        see("Awaiting Dispatch");
        d.tap("1");
        see("ScrBooking");
        // Cancel is tapped twice: once on the booking, then on the confirming screen that repeats
        // its reference.
        d.tap("butCancel");
        see("Reference No : 1001");
        d.tap("butCancel");
        see("Job Has Been Cancelled");
        // A msg 0 notice offers a call, and Continue returns to the job list, where the job reads
        // Cancelled.
        server.send("msg 0 News|Demo Cars|Open all night");
        see("Open all night");
        see("button butCall");
        d.tap("Continue");
        see("ScrJobList");
        see("Cancelled");
        d.tap("butClose");
        see("ScrLocateMe");
        // The connection is closed and the app shut down, then open alone reopens it with the
        // stored preferences straight onto the job list.
        Mi.Server.CloseConnection();
        Mi.ShutDown();
        open();
        see("ScrJobList");
        // A new fix must send a Loc report to the server.
        int n = server.send("users");
        d.gps(55.8196, -4.1713);
        heard(n, "<- App=Loc");
    }

    @Test
    public void rejectedBooking() {
        start(true);
        d.tap("butLoMeChange");
        // Confirming after entering the address field with nothing typed drops back to ScrLocateMe
        // instead of booking.
        d.tap("butPUEdit");
        d.enter("TxtEdAddress");
        d.tap("butSADone");
        d.tap("butLoMeBook");
        d.tap("butConfirm");
        see("ScrLocateMe");
        d.tap("butLoMeChange");
        d.tap("butPUEdit");
        d.type("TxtEdAddress", "Airport Departures");
        d.enter("TxtEdAddress");
        d.tap("butSADone");
        // A typed pickup is marked as set by the user.
        see("Set By User");
        server.send("hold on");
        d.tap("butLoMeBook");
        d.tap("butCfDest");
        d.tap("butSDEdit");
        d.type("etSDAdd", "5 Hamilton Road");
        d.enter("etSDAdd");
        d.tap("butSDOK");
        see("tvCfDest: 5 Hamilton Road");
        d.tap("butConfirm");
        see("Waiting For Operator");
        server.send("reject No cars to the airport tonight");
        see("No cars to the airport tonight");
        see("Booking Rejected");
        // Exactly one App=Book reaches the server, so the first confirm sent none.
        assertEquals(1, server.since(0).stream().filter(l -> l.contains("App=Book")).count());
        // Robolectric now requires a matching activity for started intents, so the call cannot
        // start and the app shows Call Failed with the number.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.tap("butCall");
        assertEquals("Call Failed 01410000000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverMessagesChecksAndNoShow() {
        start(true);
        d.tap("butLoMeBook");
        d.tap("butConfirm");
        see("Reference No : 1001");
        step("ScrTrakMap");
        server.send("msg 0 Notice|Demo Cars|Fares rise at midnight");
        see("Fares rise at midnight");
        d.tap("Continue");
        see("REF:1001");
        // The second tracking button shows the map with the car pin.
        d.tap("butTrCmd2");
        see("pincar");
        // The checkid and checkloc commands must each draw a new session request and a location
        // report from the app.
        heard(server.send("checkid"), "<- AppSes=New");
        heard(server.send("checkloc"), "<- App=Loc");
        // Showing the message was reported to the server as a Nofi line naming the message screen.
        heard(0, "Nofi=SCR:Message");
        server.send("noshow 1001");
        see("Driver Has Left");
        server.send("msg 1 Sorry|Demo Cars|We could not find you");
        see("could not find you");
        see("button butCall");
        // A msg 2 removes the call button, leaving Close, which closes the app.
        server.send("msg 2 Bye|Demo Cars|Closing now");
        see("Closing now");
        assertFalse(d.screen().contains("butCall"));
        d.tap("butClose");
        see("app closed");
    }
}

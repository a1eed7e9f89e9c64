/*
 * Drives the BookMe app end to end under Robolectric against a StandIn server, one booking journey
 * per test. Each test opens the app through start, summary or restart, which build a Device around
 * BookMe and keep its app in Mi. The see, heard and step helpers then poll the rendered screen and
 * the server's printed lines, while server.send issues console commands such as step, accept,
 * reject, noshow and msg. The preferences written by start(true) outlive restart along with the
 * running server, so a booking reference or a stored payment method carries across an app restart.
 */
package uk.co.belbemex.bookingapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import androidx.appcompat.app.ActionBar;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import runner.Device;
import runner.StandIn;

/** The jobs from BookMe's start against the stand-in server; jobs move on only by its console's "step". */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * One number shared by the preferences start writes, the setup screens and server.pin, so all
     * three refer to the same user.
     */
    static final String PHONE = "07700900123";
    StandIn server;
    Device d;
    /**
     * Null until start runs; end checks it so a test that fails before opening the app still stops
     * the server.
     */
    BookMe Mi;

    @Before
    public void serve() throws Exception {
        // Set before the StandIn is constructed so the property is already in place when it is
        // built.
        System.setProperty("standin.step", "3600");
        server = new StandIn(false);
    }

    /** Closes the app as restart does: its socket task never ends by itself and would hold AsyncTask's serial
     *  executor, and a screen timer left running would open a new one. */
    @After
    public void end() {
        if (Mi != null) { Mi.main.StopTimer(); Mi.Server.ShutDown(); }
        // The server stops last, after the app has let go of its connection.
        server.stop();
    }

    /** A verified user has the preferences that ClsUserInfo.SaveLocal and UnlockPin write. */
    private void start(boolean verified) {
        // Writes the same keys the app writes on verification, so the app opens as a verified
        // user; commit rather than apply stores them before the Device opens the app.
        if (verified) {
            Context c = RuntimeEnvironment.getApplication();
            c.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("Cnum", PHONE).putString("Cname", "Ann").commit();
            c.getSharedPreferences("PinValid", Context.MODE_PRIVATE).edit().putBoolean("Val", true).commit();
        }
        // Only the verified path grants fine location up front; an unverified start leaves the
        // prompt to be answered later through d.allow.
        d = verified ? new Device(BookMe.class, Manifest.permission.ACCESS_FINE_LOCATION) : new Device(BookMe.class);
        Mi = (BookMe) d.App;
    }

    /** The app closed and opened again; the server and the preferences stay. */
    private void restart() {
        // Timer and socket task stop before the activity is destroyed, in the same order end uses,
        // so no task of the old app still holds the connection when start opens the new one.
        Mi.main.StopTimer();
        Mi.Server.ShutDown();
        // Takes the old activity through pause, stop and destroy in lifecycle order before a new
        // Device is made.
        d.Controller.pause().stop().destroy();
        // Always reopens as verified, since the earlier preferences stay.
        start(true);
    }

    /** The booking summary, reached by "Change Pick Up" and Back. */
    private void summary() {
        // Going to the booking screen and pressing Back leaves the app on ScrBookMain, the
        // starting point for the summary tests.
        start(true);
        see("ScrQuickBook");
        d.tap("CmdGotoBook");
        d.back();
        see("ScrBookMain");
    }

    /**
     * Fails with the whole screen dump, so a missed wait shows what was on screen instead.
     */
    private void see(String what) { assertTrue(what + " not on\n" + d.screen(), d.waitFor(what, 60)); }

    /**
     * from is a server line count noted earlier, usually what server.send returned, so only lines
     * printed after that point count.
     */
    private void heard(int from, String what) { assertTrue(what + " not in " + server.since(from), d.heard(server, from, what, 30)); }

    /** The last line the server printed that holds what. */
    private String said(String what) {
        // Stays empty when no line matches, so a regex over the result then finds nothing.
        String l = "";
        // Keeps overwriting, so the last matching line wins, for example the most recent car list
        // rather than the first.
        for (String x : server.since(0)) { if (x.contains(what)) { l = x; } }
        return l;
    }

    private void step(String until) {
        // Sends at most ten steps, each followed by a short wait, and stops as soon as until
        // shows; the final see fails with the screen if ten were not enough.
        for (int i = 0; i < 10 && !d.screen().contains(until); i++) { server.send("step"); d.waitFor(until, 2); }
        see(until);
    }

    private boolean shown(String name) { return d.view(name).getVisibility() == View.VISIBLE; }

    /**
     * True when the action bar shows its up arrow, read from the DISPLAY_HOME_AS_UP bit of its
     * display options.
     */
    private boolean up() { return (Mi.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0; }

    @Test
    public void newUserSetsUpNameNumberAndPin() throws Exception {
        start(false);
        // Pumps long enough for the splash text to be checked before the permission prompt is
        // answered.
        d.pump(3500);
        assertTrue(d.screen(), d.screen().contains("tvSplash: Welcome"));
        d.allow();
        see("ScrSetup1Name");
        // An empty name and a two-letter name are each refused, in that order, before Ann is
        // accepted.
        d.enter("edSuName");
        see("You must enter your name");
        d.type("edSuName", "An");
        d.enter("edSuName");
        see("Name is too short");
        d.type("edSuName", "Ann");
        d.enter("edSuName");
        see("ScrSetup2PhoneNumber");
        d.type("edSuPhoneNumber", PHONE);
        d.enter("edSuPhoneNumber");
        see("ScrSetup3PinEntry");
        // The wrong guess is chosen to differ from the PIN the server issued for PHONE, so it can
        // never match.
        String pin = server.pin(PHONE), wrong = pin.equals("0000") ? "1111" : "0000";
        // The setup must already hold a user ID from the server before the PIN is checked.
        assertFalse(Mi.Server.NoUserID);
        // Four wrong guesses: the first three show Incorrect PIN, and the fourth, at i = 3, shows
        // the lockout message.
        for (int i = 0; i < 4; i++) {
            see("lblCkPin: Enter PIN");
            d.type("edPinNumber", wrong);
            d.tap("CmdUnlock");
            see(i < 3 ? "Incorrect PIN" : "Too many attempts, Please Wait");
        }
        // The users command here serves to note the server's line count, so the next check looks
        // only at what follows.
        int n = server.send("users");
        d.type("edPinNumber", pin);
        d.enter("edPinNumber");
        d.pump(2000);
        // While locked out, even the right PIN sends no ChkIDPin to the server, and the screen
        // asks to try again.
        assertFalse(server.since(n).toString().contains("ChkIDPin"));
        see("Try Again");
        see("lblCkPin: Enter PIN");
        // Tapping Unlock again with no new typing then verifies the number.
        d.tap("CmdUnlock");
        see("Mobile Number Verified");
        see("ScrQuickBook");
        // Verification itself writes PinValid, the same key start(true) writes by hand.
        assertTrue(Mi.getSharedPreferences("PinValid", Context.MODE_PRIVATE).getBoolean("Val", false));
    }

    @Test
    public void startUpGoesToQuickBookTrackingOrJobList() {
        start(true);
        see("ScrQuickBook");
        // Startup asks the server for both settings and status.
        heard(0, "<- App=GSetting");
        heard(0, "<- App=Stat");
        d.tap("CmdQuickBook");
        d.type("EdHouseNum", "12");
        d.tap("CmdHouseNumOK");
        d.tap("CmdBConfirm");
        // The first confirmed booking in each test gets reference 1001.
        see("Reference: 1001");
        // With a live job, reopening lands on tracking rather than quick book.
        restart();
        see("ScrTrakInfo");
        see("Reference: 1001");
        // After noshow for 1001, tracking shows the driver left, and the next reopen goes to the
        // job list, where the job reads No Customer.
        server.send("noshow 1001");
        see("Driver has left");
        see("Driver could not find you");
        restart();
        see("ScrJobList");
        see("No Customer");
    }

    @Test
    public void quickBookKeepsItsPickup() {
        start(true);
        see("ScrQuickBook");
        see("tvAddr1: Main Street");
        see("tvAddr2: Cambuslang");
        see(" mins");
        // More than one car record must have arrived; the loop below expects one pin per record
        // but one, hence CarDataCnt - 1.
        assertTrue(Mi.CarDataCnt > 1);
        // The map reports the user's pin at the GPS fix, printed to five decimals.
        d.gps(55.81, -4.16);
        see("map: pinman 55.81000,-4.16000");
        // Each x/y/flag triple in the last AV2 line is one car, and flag 1 expects a pinbusysm
        // pin, 0 a pincarsm one; for example 55.8/-4.1/1 expects pinbusysm 55.8,-4.1.
        Matcher car = Pattern.compile("(-?[\\d.]+)/(-?[\\d.]+)/([01])").matcher(said("-> APPR=AV2"));
        int cars = 0;
        for (; car.find(); cars++) { see((car.group(3).equals("1") ? "pinbusysm " : "pincarsm ") + car.group(1) + "," + car.group(2)); }
        assertEquals(Mi.CarDataCnt - 1, cars);
        d.tap("CmdQuickBook");
        see("TxtEdRoad: Main Street");
        d.type("EdHouseNum", "12");
        d.tap("CmdHouseNumOK");
        see("tvAddr1: 12 Main Street");
        int n = server.send("users");
        // A fix near the station must draw a server line naming Railway Station as the street.
        d.gps(55.8196, -4.1713);
        heard(n, "-> Street=Railway Station");
        // Opening options and going back keeps the house-numbered pickup rather than taking the
        // street from the new fix.
        d.tap("CmdBOpts");
        d.back();
        see("tvAddr1: 12 Main Street");
    }

    @Test
    public void summaryPickupFromListsAndSearch() {
        start(true);
        see("ScrQuickBook");
        d.tap("CmdGotoBook");
        see("Pick Up Address / Local Places");
        // The pickup chooser shows an up arrow, while the house number screen below does not.
        assertTrue(up());
        d.tap("Health Centre");
        see("tvAddr1: Health Centre");
        d.tap("CmdBAddr");
        d.tap("CmdSRecent");
        d.tap("Railway Station");
        see("tvAddr1: Railway Station");
        d.tap("CmdBAddr");
        d.tap("CmdSSearch");
        // Two letters ask for more typing, three find three matches, and a string matching nothing
        // leaves no Centre entry on screen.
        d.type("TxtEdAddress", "ce");
        see("Type More");
        d.type("TxtEdAddress", "cen");
        see("3 Matches");
        see("Shopping Centre, Rutherglen");
        d.type("TxtEdAddress", "zzz");
        see("No Matches");
        assertFalse(d.screen().contains("Centre"));
        d.type("TxtEdAddress", "park");
        see("Park Road, Cambuslang");
        d.tap("Park Road, Cambuslang");
        // Choosing a street rather than a place asks for a house number, which is then put before
        // the street in the pickup.
        see("ScrBookHouseNum");
        assertFalse(up());
        d.type("EdHouseNum", "7");
        d.tap("CmdHouseNumOK");
        see("tvAddr1: 7 Park Road");
        d.tap("CmdBDest");
        d.type("TxtEdAddress", "airport");
        see("Airport Departures, Airport");
        d.tap("Airport Departures, Airport");
        see("tvCfDest: Airport Departures");
    }

    @Test
    public void summaryTimeOptionsPaymentAndLoyalty() {
        summary();
        d.tap("CmdBTime");
        see("Pick Up ASAP");
        d.tap("CmdChangeDate");
        DatePicker dp = (DatePicker) d.view("datePicker1");
        LocalDate y = LocalDate.now().minusDays(1), t = LocalDate.now().plusDays(1);
        // A date before today is refused with a toast and leaves PickUpDate empty, so only the
        // later updateDate sets the day.
        dp.updateDate(y.getYear(), y.getMonthValue() - 1, y.getDayOfMonth());
        assertEquals("Invalid Date", ShadowToast.getTextOfLatestToast());
        assertEquals("", Mi.JobBook.PickUpDate);
        dp.updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
        d.back();
        see("Pick Up Tomorrow");
        d.back();
        see("tvCfDate: Tomorrow");
        // The current time varies, so the regex checks only that the time line holds an HH:MM time
        // after at.
        assertTrue(d.screen(), d.screen().matches("(?s).*tvCfTime:  at \\d\\d:\\d\\d\n.*"));
        d.tap("CmdBTime");
        TimePicker tp = (TimePicker) d.view("timePicker1");
        tp.setHour(10);
        tp.setMinute(0);
        d.back();
        see("tvCfTime:  at 10:00");
        d.tap("CmdBOpts");
        // Two adds and one subtract give five people, so the count starts at four here.
        d.tap("butJOadd");
        d.tap("butJOadd");
        d.tap("butJOsub");
        see("tvJOnumppl: 5 People");
        d.tap("cbJOWandR");
        d.tap("Pet Friendly");
        d.type("tbComment", "Ring twice");
        d.enter("tbComment");
        d.back();
        see("For 5 People");
        // Both ticked options land in Opts in the order chosen, and the typed comment is kept in
        // its own field.
        assertEquals("*Wr*PE Ring twice", Mi.JobBook.Opts + " " + Mi.JobBook.Comment);
        d.tap("CmdBPay");
        d.tap("CmdPChipPin");
        see("tvCfpay: Chip & Pin");
        d.tap("CmdBPay");
        d.tap("CmdPCash");
        see("tvCfpay: Cash");
        d.tap("CmdLoyalty");
        // One code is refused as expired, another shows its discount and remaining uses, and only
        // Enter on the accepted code sets it on the booking.
        d.type("tbLoyaltyCode", "4321");
        see("Code expired");
        d.type("tbLoyaltyCode", "1234");
        see("10 percent off");
        see("5 uses left");
        d.enter("tbLoyaltyCode");
        d.back();
        see("tvCfloyalty: 1234");
    }

    @Test
    public void addAccountAndCard() {
        summary();
        d.tap("CmdBPay");
        d.tap("CmdPAdd");
        d.tap("CmdPAddAccount");
        d.type("tbAccountNum", "ACC100");
        d.type("tbAccPassword", "brass41");
        d.tap("CmdAccOK");
        // The wrong password is refused; the corrected one both checks the account and makes it
        // the booking's payment.
        see("Account Or Password Incorrect");
        d.type("tbAccPassword", "brass42");
        d.tap("CmdAccOK");
        see("Account OK");
        see("tvCfpay: Account ACC100");
        // After reopening, the stored account is offered by name in the payment list and selected
        // again by tapping its entry.
        restart();
        see("ScrQuickBook");
        d.tap("CmdGotoBook");
        d.back();
        d.tap("CmdBPay");
        see("text : ACC100");
        d.tap("1000");
        see("tvCfpay: Account ACC100");
        d.tap("CmdBPay");
        d.tap("CmdPAdd");
        d.tap("CmdPAddCard");
        // A card number one digit off the accepted one, a past expiry and a two-digit CVC must all
        // show their error images at once.
        d.type("edCardNumber", "4242424242424241");
        d.type("edExpDate", "0120");
        d.type("edCVC", "12");
        d.tap("CmdRegCard");
        see("Failed:Check Card Details");
        assertTrue(shown("imgErrCardNumber") && shown("imgErrExpDate") && shown("imgErrCVC"));
        d.type("edCardNumber", "4242424242424242");
        // Typing, two delete key events and an append go through the field's own key handling, and
        // the field must end up reading 12/30.
        d.type("edExpDate", "123");
        View e = d.view("edExpDate");
        for (int i = 0; i < 2; i++) { e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); }
        ((EditText) e).append("30");
        d.type("edCVC", "123");
        d.tap("CmdRegCard");
        see("edExpDate: 12/30");
        see("Registered OK");
        see("ScrBookMain");
        // The registered card is shown by its last four digits and is still offered after the next
        // reopen.
        see("tvCfpay: Card Card XXXX 4242");
        restart();
        see("ScrQuickBook");
        d.tap("CmdGotoBook");
        d.back();
        d.tap("CmdBPay");
        see("text : Card XXXX 4242");
    }

    @Test
    public void bookingRejectedThenAccepted() {
        summary();
        // With hold on sent, confirming stops at Waiting For Operator until the console's reject
        // or accept.
        server.send("hold on");
        d.tap("CmdBConfirm");
        see("tvBCStatus: Waiting For Operator");
        d.tap("butExit");
        see("Waiting for someone to check your Booking.");
        server.send("reject No cars to the airport tonight");
        see("Sorry...");
        see("Your booking has been rejected");
        see("No cars to the airport tonight");
        // A rejected booking does not block a new one after reopening, and the accepted booking
        // still gets reference 1001.
        restart();
        see("ScrQuickBook");
        d.tap("CmdGotoBook");
        d.back();
        d.tap("CmdBConfirm");
        see("Waiting For Operator");
        server.send("accept");
        see("tvBCStatus: Awaiting Dispatch");
        see("Reference: 1001");
    }

    @Test
    public void jobListViewAndCancel() {
        summary();
        d.tap("CmdBConfirm");
        see("Reference: 1001");
        d.tap("butExit");
        see("1 Booking");
        see("Awaiting Dispatch");
        // The single booking is opened by tapping its entry labelled 1.
        d.tap("1");
        see("ScrViewJob");
        see("tvJvRef: Reference: 1001");
        // Cancelling needs a second, confirming tap; Back from the completion screen closes the
        // app.
        d.tap("CmdJvCancel");
        d.tap("CmdCancelConfirm");
        see("ScrJobComplete");
        see("Your booking has been cancelled");
        d.back();
        see("app closed");
    }

    @Test
    public void trackingInfoMapAndComplete() {
        summary();
        d.tap("CmdBConfirm");
        see("Reference: 1001");
        // Steps until the car is on route, and one more step turns the tracking button into
        // Cancel.
        step("On Route To Pick Up");
        d.tap("butExit");
        see("In Progress");
        d.tap("1");
        see("ScrTrakInfo");
        server.send("step");
        see("CmdTrakOnWay: Cancel");
        // The count is noted before the map opens, so the JBCloc reply checked is the one the map
        // asked for.
        int n = server.send("users");
        d.tap("CmdTrakShowMap");
        see("ScrTrakMap");
        heard(n, "-> APPR=JBCloc");
        // The car pin must sit at the Nth and Est values of the server's last JBCloc reply.
        Matcher at = Pattern.compile("Nth=(\\S+) Est=(\\S+)").matcher(said("-> APPR=JBCloc"));
        assertTrue(at.find());
        see("pincar " + at.group(1) + "," + at.group(2));
        see("tvCarDet: Black estate");
        assertTrue(Mi.JobLive.ShowCarOnMap);
        d.tap("CmdTrakShowInfo");
        step("I'm on the way");
        n = server.send("users");
        d.tap("CmdTrakOnWay");
        heard(n, "Cmd=Here");
        server.send("step");
        see("Picked Up Customer");
        assertFalse(shown("CmdTrakOnWay"));
        step("ScrJobComplete");
        see("Complete");
        see("Reference: 1001");
    }

    @Test
    public void serverMessagesAndDialling() {
        start(true);
        see("ScrQuickBook");
        // A msg 0 notice is dismissed by Continue to the job list; msg 1 turns off the menu but
        // still offers a call.
        server.send("msg 0 News|Demo Taxis|Open all night");
        see("tvMsgBody: Open all night");
        d.tap("Continue");
        see("ScrJobList");
        server.send("msg 1 Sorry|Demo Taxis|Closing soon");
        see("tvMsgBody: Closing soon");
        assertFalse(Mi.EnableMenu);
        // The call starts only after the prompt is allowed, and the next started activity carries
        // the company's tel: URI.
        d.tap("butCall");
        d.allow();
        assertEquals("tel:01414960000", shadowOf(Mi).getNextStartedActivity().getData().toString());
        // A msg 2 removes both the call button and telephone use, leaving Close, which closes the
        // app.
        server.send("msg 2 Bye|Demo Taxis|Closed");
        see("tvMsgBody: Closed");
        assertFalse(d.screen().contains("butCall") || Mi.EnableTel);
        d.tap("Close");
        see("app closed");
    }

    @Test
    public void demoPathFromNameTttt() {
        start(false);
        d.allow();
        see("ScrSetup1Name");
        d.type("edSuName", "tttt");
        d.enter("edSuName");
        see("ScrTest1");
        see("tvETATime: ETA 2 Mins");
        d.tap("CmdQuickBook");
        see("ScrTest2");
        d.tap("CmdBConfirm");
        see("ScrTest3");
        see("I'm On The Way");
        d.tap("CmdTrakShowMap");
        see("ScrTest4");
        see("Picked Up Customer");
        d.tap("CmdTrakShowInfo");
        see("ScrSplash");
    }
}

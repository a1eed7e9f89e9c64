package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Plays the device's part for an app's activity under Robolectric: taps, typing, keys, GPS, time. */
public class Device {
    public ActivityController<? extends Activity> Controller;
    public Activity App;
    private int Toasts;

    public Device(Class<? extends Activity> activity, String... granted) {
        Application a = RuntimeEnvironment.getApplication();
        if (granted.length > 0) { shadowOf(a).grantPermissions(granted); }
        Controller = Robolectric.buildActivity(activity).setup();
        App = Controller.get();
        // Lets the app's startup threads and posted work run before the first step.
        pump(500);
    }

    /** Lets real time pass: background threads run, the main looper and its clock follow. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Real time passes for background threads while the main looper's clock moves the same
            // 20 ms; an interrupt ends the pump early.
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the text of the screen contains what, or the seconds run out; true when found. */
    public boolean waitFor(String what, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (screen().contains(what)) { return true; }
            pump(100);
        }
        // One last look, so a change made during the final pump still counts.
        return screen().contains(what);
    }

    /** Pumps until the server has printed a line holding what, from its line n on, or the seconds run out. */
    public boolean heard(StandIn server, int from, String what, int seconds) {
        for (int i = 0; i < seconds * 10; i++, pump(100)) {
            for (String l : server.since(from)) { if (l.contains(what)) { return true; } }
        }
        return false;
    }

    public int id(String name) {
        // Digits name a raw view id.
        if (name.matches("\\d+")) { return Integer.parseInt(name); }
        if (name.equals("home")) { return android.R.id.home; }
        int id = App.getResources().getIdentifier(name, "id", App.getPackageName());
        // Then the platform's ids, so names such as minute/increment reach inside a time picker.
        return id != 0 ? id : App.getResources().getIdentifier(name, "id", "android");
    }

    /** The view with that id name, number or, failing those, that exact text; "a/b" is view b inside view a. */
    public View view(String name) {
        View root = App.getWindow().getDecorView();
        // Splits at the last slash and resolves the prefix the same way, so a/b/c nests too.
        if (name.contains("/")) { root = view(name.substring(0, name.lastIndexOf('/'))); name = name.substring(name.lastIndexOf('/') + 1); }
        int id = id(name);
        // An id wins; then a view with that text that can be tapped; then any view with that text.
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) { v = byText(root, name, true); }
        if (v == null) { v = byText(root, name, false); }
        if (v == null) { throw new IllegalArgumentException("No view " + name + " on " + screenName()); }
        return v;
    }

    /** The first view showing that text, or its clickable parent; with clickable, only one that can be tapped. */
    private View byText(View v, String text, boolean clickable) {
        // Hidden views and everything under them are skipped.
        if (v.getVisibility() != View.VISIBLE) { return null; }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            View c = v;
            // Climbs to the nearest clickable ancestor, such as the row holding a label.
            while (!c.isClickable() && c.getParent() instanceof View) { c = (View) c.getParent(); }
            if (c.isClickable() || !clickable) { return c; }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text, clickable);
                if (f != null) { return f; }
            }
        }
        return null;
    }

    public String text(String name) { return ((TextView) view(name)).getText().toString(); }

    public void tap(String name) { view(name).performClick(); pump(600); }

    /** Types into a field one key at a time, as a keyboard does, after clearing it; sets a date picker to
     *  YYYY-MM-DD and a time picker to HH:MM through the picker's own update methods, as a person's scroll does. */
    public void type(String name, String text) {
        View v = view(name);
        if (v instanceof DatePicker) {
            LocalDate t = LocalDate.parse(text);
            ((DatePicker) v).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
            pump(600);
            return;
        }
        if (v instanceof TimePicker) {
            LocalTime t = LocalTime.parse(text);
            ((TimePicker) v).setHour(t.getHour());
            ((TimePicker) v).setMinute(t.getMinute());
            pump(600);
            return;
        }
        EditText e = (EditText) v;
        e.requestFocus();
        e.setText("");
        // Inserts at the cursor, or at the end with no selection, pumping between keys so text
        // watchers see each one.
        for (char c : text.toCharArray()) { e.getText().insert(e.getSelectionEnd() < 0 ? e.length() : e.getSelectionEnd(), "" + c); pump(20); }
        pump(600);
    }

    public void enter(String name) {
        View v = view(name);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Down then up, as one key press.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        pump(600);
    }

    public void back() { App.onBackPressed(); pump(600); }

    /** Selects an options-menu or action-bar item (home is the action bar's Up arrow). */
    public void menu(String name) { shadowOf(App).clickMenuItem(id(name)); pump(600); }

    /** Grants the permissions the app asked for last and answers its request. */
    public void allow() {
        android.app.Activity a = App;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Nothing asked for, nothing to answer.
        if (r == null) { return; }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        // All zeros, PERMISSION_GRANTED, for every permission asked.
        int[] res = new int[r.requestedPermissions.length];
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
        pump(600);
    }

    /** A GPS fix the way a phone's GPS gives it, with the satellites extra. */
    public void gps(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle b = new Bundle();
        // Accuracy 5 m and 8 satellites, as a phone's GPS reports.
        b.putInt("satellites", 8);
        l.setExtras(b);
        LocationManager m = (LocationManager) App.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(m).simulateLocation(l);
        pump(600);
    }

    public void shot(String file) throws Exception {
        View d = App.getWindow().getDecorView();
        // At least 1 x 1, since a bitmap cannot be zero-sized before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    /** The class name of the screen the app shows (its CurScr, on the activity or its controller). */
    public String screenName() {
        Object s = field(App, "CurScr");
        // Failing that, the CurScr of the activity's main field.
        if (s == null) { s = field(field(App, "main"), "CurScr"); }
        return s == null ? "?" : s.getClass().getSimpleName();
    }

    private static Object field(Object o, String name) {
        for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
            // A missing or unreadable field moves on to the superclass; null when none has it.
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); } catch (Exception e) { }
        }
        return null;
    }

    /** What a person sees: the screen's name, title, texts, fields and buttons by id name. */
    public String screen() {
        // A finishing activity is marked app closed, which the tests wait for.
        StringBuilder s = new StringBuilder("== " + screenName() + (App.isFinishing() ? " (app closed)" : "") + " ==\n");
        try {
            // By reflection, since not every activity has a support action bar; without one there
            // is no title line.
            Object bar = App.getClass().getMethod("getSupportActionBar").invoke(App);
            Object t = bar.getClass().getMethod("getTitle").invoke(bar), st = bar.getClass().getMethod("getSubtitle").invoke(bar);
            s.append("  title: ").append(t).append(st == null ? "" : " / " + st).append('\n');
        } catch (Exception e) { }
        list(App.getWindow().getDecorView().findViewById(android.R.id.content), s);
        return s.toString();
    }

    /** The screen, then what changed beside it since the last report: a new toast, a started activity. */
    public String report() {
        StringBuilder s = new StringBuilder(screen());
        // Only a toast newer than the last report is shown.
        if (ShadowToast.shownToastCount() > Toasts) { Toasts = ShadowToast.shownToastCount(); s.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n'); }
        // Drains every started activity, so each is reported once.
        for (Intent i; (i = shadowOf(App).getNextStartedActivity()) != null; ) {
            s.append("  started: ").append(i.getAction()).append(' ').append(i.getData()).append('\n');
        }
        return s.toString();
    }

    private void list(View v, StringBuilder s) {
        if (v == null || v.getVisibility() != View.VISIBLE) { return; }
        // Resource ids carry a package byte on top, so any id below 0x1000000 was set in code and
        // is printed as a number.
        String name = v.getId() == View.NO_ID ? "" : v.getId() < 0x1000000 ? "" + v.getId() : entry(v.getId());
        if (v instanceof DatePicker) {
            DatePicker p = (DatePicker) v;
            s.append("  picker ").append(name).append(": ").append(LocalDate.of(p.getYear(), p.getMonth() + 1, p.getDayOfMonth())).append('\n');
        } else if (v instanceof TimePicker) {
            TimePicker p = (TimePicker) v;
            s.append("  picker ").append(name).append(": ").append(LocalTime.of(p.getHour(), p.getMinute())).append('\n');
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]")
                : v.isClickable() ? "button" : "text";
            String text = t.getText().toString().replace('\n', ' ');
            // Empty plain texts are left out; fields, buttons and boxes always show.
            if (!text.isEmpty() || !kind.equals("text")) { s.append("  ").append(kind).append(' ').append(name).append(": ").append(text).append('\n'); }
        } else if (v instanceof ImageView && v.isClickable()) {
            s.append("  button ").append(name).append('\n');
        } else if (v instanceof ViewGroup) {
            // A clickable named group is listed as a row, then its children as usual.
            if (v.isClickable() && !name.isEmpty()) { s.append("  row ").append(name).append(":\n"); }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { list(((ViewGroup) v).getChildAt(i), s); }
        } else if (v.getClass().getSimpleName().matches("MapView|MapSurface")) {
            s.append("  map").append(markers(v)).append('\n');
        }
    }

    /** The map's markers: the drawable each was made from and where it stands (read from the Maps stand-ins). */
    private String markers(View map) {
        StringBuilder s = new StringBuilder();
        try {
            // Two marker shapes: a markers list with icon.resId, else overlays whose items hold
            // microdegrees (55809500 is 55.8095).
            Object gms = field(map, "markers");
            if (gms != null) {
                for (Object m : (List<?>) gms) {
                    Object p = field(m, "position");
                    pin(s, (Integer) field(field(m, "icon"), "resId"), (Double) field(p, "latitude"), (Double) field(p, "longitude"));
                }
                return s.toString();
            }
            for (Object o : (List<?>) map.getClass().getMethod("getOverlays").invoke(map)) {
                Drawable m = (Drawable) field(o, "marker");
                for (Object i : (List<?>) field(o, "items")) {
                    Object p = field(i, "point");
                    pin(s, shadowOf(m).getCreatedFromResId(), (Integer) field(p, "latE6") / 1e6, (Integer) field(p, "lonE6") / 1e6);
                }
            }
        } catch (Exception e) { }
        return s.toString();
    }

    private void pin(StringBuilder s, int res, double lat, double lon) {
        // Locale.ROOT keeps a point as the decimal mark, to 5 places.
        s.append(s.length() == 0 ? ": " : ", ").append(entry(res)).append(String.format(Locale.ROOT, " %.5f,%.5f", lat, lon));
    }

    private String entry(int id) {
        // An id with no resource name prints as its number.
        try { return App.getResources().getResourceEntryName(id); } catch (Exception e) { return "" + id; }
    }
}

// Part of the stand-in booking server: its state (users, PINs, jobs, cars, loyalty uses) and how a job moves on each step.
package standin.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Store {
    static final class User {
        final int uid;
        String pnum = "", name = "", dev = "", pin, pinTo = "", okPin, screen = "";
        double lat = Double.NaN, lon = Double.NaN;
        final LinkedList<String[]> recent = new LinkedList<>(); // address, zone number, zone, aid
        User(int uid) { this.uid = uid; }
    }

    static final class Car {
        final String num, desc;
        double lat, lon;
        Job job;
        Car(String[] f) { num = f[0]; desc = f[1]; lat = Data.num(f[2]); lon = Data.num(f[3]); }
    }

    static final class Job {
        int jid, ppl, ticks;
        User user;
        String stat, pick, dest, opts = "", com = "", pay = "";
        double plat, plon, dlat = Double.NaN, dlon;
        LocalDateTime due;
        Car car;
        boolean here;
    }

    final Data data;
    final Map<Integer, User> users = new HashMap<>();
    final Map<String, User> byPnum = new HashMap<>(), byDev = new HashMap<>();
    final List<Job> jobs = new ArrayList<>();
    final List<Car> cars = new ArrayList<>();
    final Map<String, Integer> usesLeft = new HashMap<>();
    private int nextUid = 1, nextJid = 1001;

    Store(Data d) {
        data = d;
        for (String[] f : d.cars) cars.add(new Car(f));
        for (String[] f : d.codes) usesLeft.put(f[0].toUpperCase(), (int) Data.num(f[3]));
    }

    static String norm(String pnum) { return pnum == null ? "" : pnum.replaceAll("[\\s-]", ""); }

    /** The user for a device: by phone number first, then by device id; a new user when neither is known. */
    User register(String pnum, String dev, String name) {
        pnum = norm(pnum);
        if ("null".equals(dev)) dev = "";
        User u = pnum.isEmpty() ? null : byPnum.get(pnum);
        User d = dev.isEmpty() ? null : byDev.get(dev);
        if (u == null) u = d != null && (d.pnum.isEmpty() || pnum.isEmpty()) ? d : null;
        if (u == null) users.put(nextUid, u = new User(nextUid++));
        setPnum(u, pnum);
        if (!dev.isEmpty()) { u.dev = dev; byDev.put(dev, u); }
        if (name != null && !name.isEmpty()) u.name = name;
        return u;
    }

    void setPnum(User u, String pnum) {
        pnum = norm(pnum);
        if (pnum.isEmpty() || byPnum.containsKey(pnum)) return;
        u.pnum = pnum;
        byPnum.put(pnum, u);
    }

    Job newJob(User u) {
        Job j = new Job();
        j.jid = nextJid++;
        j.user = u;
        jobs.add(j);
        return j;
    }

    Job job(User u, int jid) {
        for (Job j : jobs) if (j.user == u && (j.jid == jid || jid == 0 && live(j))) return j;
        return null;
    }

    static boolean live(Job j) { return j.stat.matches("AD|OR|AR|POB"); }

    /** The user's jobs, newest first: "count\nSTAT,JID,HH:MM,PICKUP,DEST,DATE..." (no commas inside fields). */
    String jlist(User u) {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (int i = jobs.size() - 1; i >= 0 && n < 10; i--) {
            Job j = jobs.get(i);
            if (j.user != u) continue;
            String st = j.stat.matches("OR|AR|POB") ? "ALC" : j.stat;
            b.append('\n').append(String.join(",", st, "" + j.jid, j.due.format(DateTimeFormatter.ofPattern("HH:mm")),
                    f(j.pick), f(j.dest), j.due.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
            n++;
        }
        return n + b.toString();
    }

    private static String f(String s) { return s.replaceAll("[,\\n\\r]", " ").trim(); }

    Car nearestFree(double lat, double lon) {
        Car best = null;
        for (Car c : cars)
            if (c.job == null && (best == null || Data.km(lat, lon, c.lat, c.lon) < Data.km(lat, lon, best.lat, best.lon))) best = c;
        return best;
    }

    /** Moves the car up to km towards the point; true once it is there. */
    static boolean drive(Car c, double lat, double lon, double km) {
        double d = Data.km(c.lat, c.lon, lat, lon), f = d <= km ? 1 : km / d;
        c.lat += (lat - c.lat) * f;
        c.lon += (lon - c.lon) * f;
        return f == 1;
    }

    /** One step for every job; returns the jobs whose state the client should hear about. */
    List<Job> step(LocalDateTime now) {
        List<Job> out = new ArrayList<>();
        double km = data.setNum("StepKm", 0.4);
        int wait = (int) data.setNum("WaitSteps", 3), ride = (int) data.setNum("RideSteps", 4);
        for (Job j : jobs) {
            switch (j.stat) {
                case "FU" -> {
                    if (j.due.isAfter(now.plusMinutes((long) data.setNum("DispatchMins", 10)))) continue;
                    j.stat = "AD";
                }
                case "AD" -> {
                    Car c = nearestFree(j.plat, j.plon);
                    if (c == null) continue;
                    c.job = j;
                    j.car = c;
                    j.stat = "OR";
                }
                case "OR" -> { if (drive(j.car, j.plat, j.plon, km)) { j.stat = "AR"; j.ticks = 0; } }
                case "AR" -> {
                    if (!j.here && ++j.ticks < wait) continue;
                    j.stat = "POB";
                    j.ticks = 0;
                }
                case "POB" -> {
                    int left = ride - j.ticks++;
                    boolean moves = !Double.isNaN(j.dlat) && left > 0;
                    if (moves) drive(j.car, j.dlat, j.dlon, Data.km(j.car.lat, j.car.lon, j.dlat, j.dlon) / left);
                    if (left <= 1) end(j, "CL");
                    else if (!moves) continue;
                }
                default -> { continue; }
            }
            out.add(j);
        }
        return out;
    }

    void end(Job j, String stat) {
        j.stat = stat;
        if (j.car != null) j.car.job = null;
    }
}

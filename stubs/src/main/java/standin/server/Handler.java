// Part of the stand-in booking server: computes the reply to each request of both apps from the request, the state and the data files.
package standin.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.server.BookingServer.Conn;
import standin.server.Data.Addr;
import standin.server.Store.Car;
import standin.server.Store.Job;
import standin.server.Store.User;

final class Handler {
    private final Store st;
    private final Data data;
    private final BookingServer srv;
    private record Held(Conn c, User u, Pack q) {}
    private final Deque<Held> held = new ArrayDeque<>();
    private boolean hold;

    Handler(Store st, BookingServer srv) { this.st = st; this.data = st.data; this.srv = srv; }

    void handle(Conn c, Pack q) {
        synchronized (st) {
            User u = st.users.get((int) Data.num(q.get("ID")));
            if (u == null) u = c.user; else if (c.user == null) c.user = u;
            switch (q.head + "=" + q.body) {
                case "AppSes=New" -> {
                    c.user = st.register(q.get("Pnum"), q.get("DevID"), q.get("CName"));
                    c.send(new Pack("Host", "Id").put("Uid", c.user.uid));
                }
                case "AppSes=ReqIDPin" -> reqPin(c, u, q);
                case "AppSes=ChkIDPin" -> {
                    String pin = q.get("Pin").trim();
                    boolean ok = u != null && !pin.isEmpty() && (pin.equals(u.pin) || pin.equals(u.okPin));
                    if (ok) { u.okPin = pin; u.pin = null; }
                    c.send(new Pack("Host", "CkPin").put("Pin", ok ? "OK" : "NO").put("PinNo", ok ? pin : ""));
                }
                case "App=Loc" -> loc(c, u, q);
                case "App=Stat" -> stat(c, u);
                case "App=Avail" -> c.send(avail("Avail"));
                case "App=GSetting" -> c.send(avail("Setting").put("LOpt", data.setting("LOpt")));
                case "App=Avil2" -> avail2(c, u, q);
                case "App=AddSer" -> {
                    List<String> l = new ArrayList<>();
                    for (String[] a : data.search(q.get("Addr"), 10)) l.add(Pack.entry(a));
                    c.send(new Pack("APPR", "SerData").list("MatchLst", l));
                }
                case "App=CarLoc" -> carLoc(c, u, q);
                case "App=Command" -> command(c, u, q);
                case "App=Noti" -> { if (u != null) u.screen = q.get("Nofi"); }
                case "App=Book" -> book(c, u, q);
                case "App=Acc" -> c.send(new Pack("APPR", "AccResult").put("Stat", account(q.get("AccN"), q.get("Pass")) ? "Pass" : "Fail"));
                case "App=MCard" -> {
                    String t = q.get("Token").trim();
                    boolean ok = t.matches("(tok|pm|seti|cus)_\\w+");
                    c.send(new Pack("APPR", "CardResult").put("Stat", ok ? "OK" : "Fail")
                            .put("FName", ok ? "Card " + t.substring(t.length() - 4) : "")
                            .put("CustID", ok ? "cus_" + Integer.toHexString((u == null ? 0 : u.uid) * 31 + t.hashCode()) : ""));
                }
                case "App=SCli" -> {
                    if ("SetupIntent".equals(q.get("Req"))) c.send(new Pack("APPR", "SetupIntent").put("ClientSecret", "seti_" + rnd(24) + "_secret_" + rnd(24)));
                }
                case "App=LCard" -> {
                    String code = q.get("CardNo").trim(), why = refusal(code);
                    Pack p = new Pack("APPR", "LCard").put("Valid", why == null ? "True" : "False");
                    String[] f = why == null ? code(code) : null;
                    if (f == null) p.put("Type", why);
                    else p.put("Type", f[1]).put("Exp", "Expires " + LocalDate.parse(f[2]).format(DMY)).put("Usage", st.usesLeft.get(f[0].toUpperCase()) + " uses left");
                    c.send(p);
                }
                default -> BookingServer.log("c" + c.id + " no reply to " + q.head + "=" + q.body);
            }
        }
    }

    /** One operator command from standard input (listed in BookingServer); returns what happened. */
    String console(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        synchronized (st) {
            switch (w[0]) {
                case "msg" -> {
                    String[] m = arg.split("\\s+", 2), f = (m.length > 1 ? m[1] : "").split("\\|", 3);
                    return "sent to " + srv.pushAll(new Pack("DispMsg", "").put("MsgMode", m[0]).put("Title", f[0])
                            .put("Head", f.length > 1 ? f[1] : "").put("Msg", f.length > 2 ? f[2] : "")) + " connection(s)";
                }
                case "checkid", "checkloc", "shutdown" -> {
                    String h = w[0].equals("checkid") ? "CheckID" : w[0].equals("checkloc") ? "CheckLoc" : "ShutDown";
                    return "sent to " + srv.pushAll(new Pack(h, "")) + " connection(s)";
                }
                case "noshow" -> {
                    for (Job j : st.jobs) {
                        if (j.jid != (int) Data.num(arg) || !j.stat.matches("FU|AD|OR|AR")) continue;
                        st.end(j, "NS");
                        srv.push(j.user, upd(j, info(j)));
                        return "job " + j.jid + " no-show";
                    }
                    return "no open job " + arg;
                }
                case "step" -> { tick(); return "jobs moved on"; }
                case "hold" -> {
                    hold = !arg.equals("off");
                    return hold ? "bookings wait for accept or reject" : "bookings are accepted at once";
                }
                case "accept", "reject" -> {
                    Held h = held.poll();
                    if (h == null) return "no booking waiting";
                    if (w[0].equals("accept")) book(h.c, h.u, h.q, true);
                    else reject(h.c, h.u, arg.isEmpty() ? "Refused by the operator" : arg);
                    return w[0] + "ed the booking of user " + h.u.uid;
                }
                case "users" -> {
                    StringBuilder b = new StringBuilder();
                    for (User u : st.users.values()) b.append("\n  user ").append(u.uid).append(' ').append(u.name).append(' ').append(u.pnum).append(' ').append(u.screen);
                    return st.users.size() + " user(s)" + b;
                }
                default -> { return "unknown command"; }
            }
        }
    }

    /** One step of every job; each change goes to the job's user. */
    void tick() {
        synchronized (st) {
            for (Job j : st.step(LocalDateTime.now())) srv.push(j.user, upd(j, info(j)));
        }
    }

    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm"), DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A new PIN only when none is outstanding for that number. */
    private void reqPin(Conn c, User u, Pack q) {
        if (u == null) u = c.user = st.register(q.get("Pnum"), "", "");
        st.setPnum(u, q.get("Pnum"));
        String to = Store.norm(q.get("Pnum"));
        if (to.isEmpty()) to = u.pnum;
        if (u.pin != null && u.pinTo.equals(to)) { BookingServer.log("c" + c.id + " PIN for " + to + " outstanding, no reply"); return; }
        u.pin = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        u.pinTo = to;
        BookingServer.log("SMS to " + to + ": " + u.pin);
        c.send(new Pack("APPR", "SMS"));
    }

    private double[] where(User u, Pack q) {
        double lat = Data.num(q.get("Lat")), lon = Data.num(q.get("Lon"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            boolean known = u != null && !Double.isNaN(u.lat);
            return new double[] {known ? u.lat : data.lat0, known ? u.lon : data.lon0};
        }
        if (u != null) { u.lat = lat; u.lon = lon; }
        return new double[] {lat, lon};
    }

    private void loc(Conn c, User u, Pack q) {
        double[] p = where(u, q);
        List<Addr> near = data.nearest(p[0], p[1], 8);
        List<String> alt = new ArrayList<>(), pop = new ArrayList<>();
        for (Addr a : near) alt.add((a.road() ? "R" : "A") + (alt.size() + 1) % 10 + Pack.entry(a.text(), a.zoneNum(), a.zone(), a.aid()));
        c.send(new Pack("Street", near.get(0).text()).list("altlst", alt).put("Area", near.get(0).zone()));
        List<String[]> recent = new ArrayList<>();
        if (u != null && u.recent.isEmpty())
            for (Addr a : data.addrs) if (a.popular()) u.recent.add(new String[] {a.text(), a.zoneNum(), a.zone(), a.aid()});
        if (u != null) recent = u.recent;
        for (String[] r : recent) pop.add("P" + (pop.size() + 1) % 10 + Pack.entry(r));
        c.send(new Pack("DestLst", "").list("POP", pop));
    }

    private void stat(Conn c, User u) {
        Job j = u == null ? null : st.job(u, 0);
        Pack p = new Pack("APPR", "Stat").put("Jid", j == null ? 0 : j.jid).put("Nfo", j == null ? "" : info(j)).put("NfoC", j == null ? 0 : colour(j));
        if (j != null)
            p.put("Car", j.car == null ? "" : j.car.desc).put("CarN", j.car == null ? "0" : j.car.num).put("JDest", j.dest).put("JPick", j.pick).put("JStat", j.stat);
        c.send(p.put("Jlist", u == null ? "0" : st.jlist(u)));
    }

    private Pack avail(String body) {
        int free = 0;
        for (Car k : st.cars) if (k.job == null) free++;
        return new Pack("APPR", body).put("CFree", free).put("AvailMsg", free > 0 ? "" : "All cars are busy, expect a wait").put("AvailC", free > 0 ? 3 : 1)
                .put("OptList", data.setting("OptList")).put("MaxP", (int) data.setNum("MaxP", 8)).put("PayOpt", data.setting("PayOpt"));
    }

    private void avail2(Conn c, User u, Pack q) {
        double[] p = where(u, q);
        Car n = st.nearestFree(p[0], p[1]);
        List<String> cd = new ArrayList<>();
        for (Car k : st.cars)
            if (Data.km(p[0], p[1], k.lat, k.lon) < data.setNum("NearKm", 10)) cd.add(Pack.entry(fmt(k.lat), fmt(k.lon), k.job == null ? "0" : "1"));
        String eta = n == null ? "No free cars" : mins(Data.km(p[0], p[1], n.lat, n.lon)) + " mins";
        c.send(new Pack("APPR", "AV2").put("ETA", eta).list("CarD", cd));
    }

    private void carLoc(Conn c, User u, Pack q) {
        Job j = u == null ? null : st.job(u, (int) Data.num(q.get("Jid")));
        Car k = j != null ? j.car : null;
        for (Car x : st.cars) if (k == null && x.num.equals(q.get("Car"))) k = x;
        if (k == null) { BookingServer.log("c" + c.id + " no car for " + q.show()); return; }
        c.send(new Pack("APPR", "JBCloc").put("Nth", fmt(k.lat)).put("Est", fmt(k.lon)));
    }

    private void command(Conn c, User u, Pack q) {
        Job j = u == null ? null : st.job(u, (int) Data.num(q.get("Jid")));
        if (j == null) { BookingServer.log("c" + c.id + " no job for " + q.show()); return; }
        if (q.get("Cmd").equals("Here")) { j.here = true; return; }
        if (!q.get("Cmd").equals("Can")) return;
        boolean can = j.stat.matches("FU|AD|OR|AR");
        if (can) st.end(j, "CN");
        srv.push(u, upd(j, can ? info(j) : "Too late to cancel, " + info(j)));
    }

    private void book(Conn c, User u, Pack q) { book(c, u, q, false); }

    /** A booking: rejected, or acknowledged and then held for the operator or accepted (accepted: the operator said so). */
    private void book(Conn c, User u, Pack q, boolean accepted) {
        LocalDateTime now = LocalDateTime.now();
        String pick = q.get("Addr").trim(), pay = q.get("Pay"), code = q.get("LCard").trim();
        double pp = Data.num(q.get("PPL"));
        int ppl = pp >= 1 ? (int) pp : 1, maxp = (int) data.setNum("MaxP", 8);
        LocalDateTime due = due(q.get("Time"), q.get("Date"), now);
        String rej = u == null ? "Unknown user, please restart the app"
                : pick.isEmpty() ? "Please give a pickup address"
                : ppl > maxp ? "At most " + maxp + " passengers"
                : pay.equals("Acc") && !account(q.get("Acc"), q.get("Pwd")) ? "Account details not accepted"
                : pay.equals("Crd") && q.get("Tok").isBlank() ? "No card given"
                : !code.isEmpty() && refusal(code) != null ? refusal(code)
                : due == null ? "That pickup time has passed" : null;
        if (rej != null) { reject(c, u, rej); return; }
        if (!accepted) c.send(new Pack("APPR", "JBRst").put("Jid", 0).put("JbStat", "ACK").put("Jlist", st.jlist(u)));
        if (hold && !accepted) { held.add(new Held(c, u, q)); BookingServer.log("c" + c.id + " booking waits for the operator"); return; }
        if (!q.get("CName").isEmpty()) u.name = q.get("CName");
        Job j = st.newJob(u);
        j.pick = pick;
        j.dest = q.get("Dest").trim();
        j.ppl = ppl;
        j.opts = q.get("Opts");
        j.com = q.get("Com");
        j.pay = pay;
        j.due = due;
        Addr a = data.find(q.get("PAid"), pick), d = data.find(q.get("DAid"), j.dest);
        double[] p = a != null ? new double[] {a.lat(), a.lon()} : where(u, q);
        j.plat = p[0];
        j.plon = p[1];
        if (d != null) { j.dlat = d.lat(); j.dlon = d.lon(); }
        if (!code.isEmpty()) st.usesLeft.merge(code(code)[0].toUpperCase(), -1, Integer::sum);
        if (!j.dest.isEmpty()) {
            u.recent.removeIf(r -> r[0].equalsIgnoreCase(j.dest));
            u.recent.addFirst(new String[] {j.dest, q.get("DZone"), d == null ? "" : d.zone(), q.get("DAid")});
            while (u.recent.size() > 6) u.recent.removeLast();
        }
        boolean fu = due.isAfter(now.plusMinutes((long) data.setNum("FutureMins", 30)));
        j.stat = fu ? "FU" : "AD";
        c.send(new Pack("APPR", "JBRst").put("Jid", j.jid).put("JbStat", fu ? "FU" : "OK").put("RejM", fu ? info(j) : "")
                .put("Nfo", info(j)).put("NfoC", colour(j)).put("Jlist", st.jlist(u)));
    }

    private void reject(Conn c, User u, String why) {
        c.send(new Pack("APPR", "JBRst").put("Jid", 0).put("JbStat", "REJ").put("RejM", why).put("Nfo", why).put("NfoC", 1).put("Jlist", u == null ? "0" : st.jlist(u)));
    }

    /** Pickup time from "HH:MM" and an optional date (d/m/y, d/m or y-m-d); now when no time; null when a dated time has passed. */
    static LocalDateTime due(String time, String date, LocalDateTime now) {
        Matcher t = Pattern.compile("(\\d{1,2})[:.](\\d{2})").matcher(time), m = Pattern.compile("(\\d{1,4})[/.-](\\d{1,2})(?:[/.-](\\d{2,4}))?").matcher(date);
        if (!t.find()) return now;
        LocalDate day = null;
        try {
            if (m.find()) {
                int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2)), y = m.group(3) == null ? now.getYear() : Integer.parseInt(m.group(3));
                day = m.group(1).length() == 4 ? LocalDate.of(a, b, y) : LocalDate.of(y < 100 ? y + 2000 : y, b, a);
            }
        } catch (RuntimeException e) { day = null; }
        LocalDateTime r = (day == null ? now.toLocalDate() : day).atTime(Integer.parseInt(t.group(1)) % 24, Integer.parseInt(t.group(2)) % 60);
        if (r.isAfter(now.minusMinutes(10))) return r;
        return day == null ? r.plusDays(1) : null;
    }

    private boolean account(String acc, String pwd) { return pwd.equals(data.accounts.get(acc.trim().toUpperCase())); }

    private String[] code(String code) {
        for (String[] f : data.codes) if (f[0].equalsIgnoreCase(code)) return f;
        return null;
    }

    /** Why a loyalty code is refused, or null when it is good. */
    private String refusal(String code) {
        String[] f = code(code);
        return code.isEmpty() ? "Please enter a code" : f == null ? "Code not recognised"
                : LocalDate.parse(f[2]).isBefore(LocalDate.now()) ? "Code expired"
                : st.usesLeft.get(f[0].toUpperCase()) <= 0 ? "Code used up" : null;
    }

    /** JBupd always carries every field (the client overwrites them all). */
    private Pack upd(Job j, String nfo) {
        boolean car = j.car != null;
        return new Pack("APPR", "JBupd").put("Jid", j.jid).put("Nfo", nfo).put("NfoC", colour(j)).put("Car", car ? j.car.desc : "")
                .put("CarN", car ? j.car.num : "0").put("Nth", fmt(car ? j.car.lat : j.plat)).put("Est", fmt(car ? j.car.lon : j.plon)).put("Stat", j.stat);
    }

    private String info(Job j) {
        String car = j.car == null ? "" : "Car " + j.car.num;
        return switch (j.stat) {
            case "FU" -> "Booked for " + j.due.format(HM) + " on " + j.due.format(DMY);
            case "AD" -> "Waiting for a car";
            case "OR" -> car + " is on its way, about " + mins(Data.km(j.car.lat, j.car.lon, j.plat, j.plon)) + " mins";
            case "AR" -> car + " is outside";
            case "POB" -> "On board " + car;
            case "CL" -> "Journey complete, thank you";
            case "CN" -> "Booking cancelled";
            case "NS" -> "The driver could not find you";
            default -> "";
        };
    }

    private static final Map<String, Integer> COLOUR = Map.of("CN", 1, "NS", 1, "AD", 2, "OR", 3, "AR", 4, "POB", 3, "CL", 3, "FU", 5);

    private static int colour(Job j) { return COLOUR.getOrDefault(j.stat, 0); }

    private static long mins(double km) { return Math.max(1, (long) Math.ceil(km * 2)); }

    private static String fmt(double v) { return String.format(Locale.ROOT, "%.5f", v); }

    static String rnd(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(ThreadLocalRandom.current().nextInt(62)));
        return b.toString();
    }
}

// Part of the stand-in booking server: its data files (addresses, cars, accounts, loyalty codes, settings) and map arithmetic.
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {
    /** One gazetteer place; road = a road with no house number (tag R). */
    record Addr(boolean road, String aid, String text, String zoneNum, String zone, double lat, double lon, boolean popular) {}

    final List<Addr> addrs = new ArrayList<>();
    final List<String[]> cars, codes;
    final Map<String, String> accounts = new HashMap<>(), set = new HashMap<>();
    final double lat0, lon0;

    Data(Path dir) throws IOException {
        for (String[] f : read(dir, "addresses.txt", 8))
            addrs.add(new Addr(f[0].equalsIgnoreCase("R"), f[1], f[2], f[3], f[4], num(f[5]), num(f[6]), f[7].equals("1")));
        cars = read(dir, "cars.txt", 4);
        codes = read(dir, "loyalty.txt", 4);
        for (String[] f : read(dir, "accounts.txt", 2)) accounts.put(f[0].toUpperCase(), f[1]);
        for (String[] f : read(dir, "settings.txt", 2)) set.put(f[0], f[1]);
        String[] c = set.getOrDefault("Centre", "55.81,-4.16").split(",");
        lat0 = num(c[0]);
        lon0 = num(c[1]);
    }

    /** Lines split on '|' ('=' for settings), comment lines (#) and blank lines skipped. */
    private static List<String[]> read(Path dir, String name, int fields) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (l.isBlank() || l.startsWith("#")) continue;
            String[] f = l.split(name.startsWith("settings") ? "=" : "\\|", fields);
            if (f.length < fields) throw new IOException(name + ": needs " + fields + " fields: " + l);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            out.add(f);
        }
        return out;
    }

    String setting(String k) { return set.getOrDefault(k, ""); }

    double setNum(String k, double dflt) { double v = num(setting(k)); return Double.isNaN(v) ? dflt : v; }

    /** A number from the apps' text: "55.81", "55,81", "-4.16W"; NaN when there is none. */
    static double num(String s) {
        Matcher m = Pattern.compile("-?\\d+([.,]\\d+)?").matcher(s == null ? "" : s);
        return m.find() ? Double.parseDouble(m.group().replace(',', '.')) : Double.NaN;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double dx = (lo2 - lo1) * Math.cos(Math.toRadians((la1 + la2) / 2)) * 111.32, dy = (la2 - la1) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }

    List<Addr> nearest(double lat, double lon, int n) {
        List<Addr> l = new ArrayList<>(addrs);
        l.sort(Comparator.comparingDouble(a -> km(lat, lon, a.lat, a.lon)));
        return l.subList(0, Math.min(n, l.size()));
    }

    /** The place named by an address id, or by its text (a house number before a road's name counts). */
    Addr find(String aid, String text) {
        String t = text.trim().toLowerCase();
        for (Addr a : addrs) if (!aid.isEmpty() && a.aid.equals(aid)) return a;
        for (Addr a : addrs) if (a.text.equalsIgnoreCase(t)) return a;
        for (Addr a : addrs) if (a.road && t.matches("\\d+[a-z]? " + Pattern.quote(a.text.toLowerCase()))) return a;
        return null;
    }

    static final Pattern HOUSE = Pattern.compile("^(\\d+[A-Za-z]?)\\s+(.*)$");

    /** Places whose name and zone hold every word of the query; a leading house number goes onto roads. */
    List<String[]> search(String q, int max) {
        String s = q.trim(), house = "";
        Matcher m = HOUSE.matcher(s);
        if (m.matches()) { house = m.group(1); s = m.group(2); }
        List<String[]> out = new ArrayList<>();
        for (Addr a : addrs) {
            String hay = (a.text + " " + a.zone).toLowerCase();
            boolean all = true;
            for (String w : s.toLowerCase().split("\\s+")) all &= hay.contains(w);
            if (!all || out.size() >= max) continue;
            boolean bare = a.road && house.isEmpty();
            String text = a.road && !bare ? house + " " + a.text : a.text;
            out.add(new String[] {text, a.zoneNum, a.zone, a.aid, bare ? "RS" : "AD"});
        }
        return out;
    }
}

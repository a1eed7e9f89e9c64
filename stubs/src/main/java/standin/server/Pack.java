// Part of the stand-in booking server: one packet, SOH tag STX value ETX ... EOT, as the apps' ClsUniPack reads and writes it.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Pack {
    static final char SOH = 1, STX = 2, ETX = 3, EOT = 4, DIV = 7, FS = 31;
    final String head, body;
    private final Map<String, String> tags = new LinkedHashMap<>();

    Pack(String head, String body) {
        this.head = head;
        this.body = clean(body);
        tags.put(head, this.body);
    }

    /** Decodes one frame (first section = header/body); null when it holds no whole section. */
    static Pack parse(String s) {
        Pack p = null;
        for (int i = s.indexOf(SOH); i >= 0; ) {
            int a = s.indexOf(STX, i), b = a < 0 ? -1 : s.indexOf(ETX, a);
            if (b < 0) break;
            String t = s.substring(i + 1, a), v = s.substring(a + 1, b);
            if (p == null) p = new Pack(t, v); else p.tags.putIfAbsent(t, v);
            i = s.indexOf(SOH, b);
        }
        return p;
    }

    String get(String tag) { return tags.getOrDefault(tag, ""); }

    /** A text value: control and non-ASCII characters cannot reach the client. */
    Pack put(String tag, Object v) { tags.put(tag, clean(String.valueOf(v))); return this; }

    /** A list value: entries divided by 0x07; build each entry with {@link #entry}. */
    Pack list(String tag, List<String> entries) { tags.put(tag, String.join(String.valueOf(DIV), entries)); return this; }

    static String entry(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() > 0 ? String.valueOf(FS) : "").append(clean(p));
        return b.toString();
    }

    static String clean(String s) {
        StringBuilder b = new StringBuilder();
        if (s != null) for (char c : s.toCharArray()) b.append(c == '\n' || c >= 32 && c < 127 ? c : c < 32 ? ' ' : '?');
        return b.toString();
    }

    byte[] bytes() {
        StringBuilder b = new StringBuilder();
        tags.forEach((t, v) -> b.append(SOH).append(t).append(STX).append(v).append(ETX));
        return b.append(EOT).toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** One short line for the log. */
    String show() {
        StringBuilder b = new StringBuilder();
        tags.forEach((t, v) -> b.append(b.length() > 0 ? " " : "").append(t).append('=').append(v));
        String s = b.toString().replace(DIV, ';').replace(FS, '/').replace("\n", "\\n").replaceAll("[\\x00-\\x1f]", "?");
        return s.length() > 220 ? s.substring(0, 217) + "..." : s;
    }
}

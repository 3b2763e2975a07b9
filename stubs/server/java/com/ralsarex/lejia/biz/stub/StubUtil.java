/*
 * Helpers for the stub server. They read values from Gson objects, giving null, 0 or false when a
 * key is absent or JSON null, and build status bodies and page bodies. Refusals are thrown as
 * exceptions that become error replies. Times use one fixed format, and StubServer's constructor
 * rewrites "@today"-style relative dates in the loaded data in place. The helpers also draw random
 * digit and hex codes, render PNG pictures with AWT set to headless, and split a
 * multipart/form-data body on its boundary into named parts, byte by byte.
 */
package com.ralsarex.lejia.biz.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Helpers of the stub server: JSON access, times, PNG pictures and multipart parsing.
 */
final class StubUtil {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RANDOM = new Random();

    private StubUtil() {
    }

    /** A refusal: HTTP status with body {"code":..,"message":..}. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Refusal refuse(String message) {
        return new Refusal(400, "400", message);
    }

    /** One multipart part. */
    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    // ------------------------------ JSON ------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Copies the named keys that are present (JSON null included). */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k));
            }
        }
        return to;
    }

    static JsonObject status(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /**
     * A page of a list, page counted from 0: {content, firstPage, numberOfElements} as PageBean.
     */
    static JsonObject page(List<JsonObject> all, int page, int size) {
        if (page < 0 || size <= 0) {
            throw refuse("分页参数错误");
        }
        JsonArray content = new JsonArray();
        long from = (long) page * size;
        for (long i = from; i < Math.min(all.size(), from + size); i++) {
            content.add(all.get((int) i));
        }
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("firstPage", page == 0);
        o.addProperty("numberOfElements", content.size());
        return o;
    }

    // ------------------------------ times ------------------------------

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static String format(LocalDateTime t) {
        return TIME.format(t);
    }

    static LocalDateTime parse(String s) {
        return s == null ? null : LocalDateTime.parse(s, TIME);
    }

    private static final Pattern RELATIVE = Pattern.compile(
            "@(today|month1|year1)(?:([+-]\\d+)([dmy]))?(?: (\\d{1,2}:\\d{2}(?::\\d{2})?))?");

    /**
     * Turns every relative time of the data file into "yyyy-MM-dd HH:mm:ss", e.g. "@today-3d
     * 10:30" (three days ago), "@month1 09:00" (first of this month), "@year1-1d 12:00" (31 Dec of
     * last year), "@today+30d 23:59:59". Bases: today, month1, year1; units: d, m, y. Times
     * without a "+" offset are never later than now.
     */
    static void resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    en.setValue(new JsonPrimitive(relative(v.getAsString())));
                } else {
                    resolveTimes(v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    a.set(i, new JsonPrimitive(relative(v.getAsString())));
                } else {
                    resolveTimes(v);
                }
            }
        }
    }

    private static String relative(String s) {
        Matcher m = RELATIVE.matcher(s);
        if (!m.matches()) {
            return s;
        }
        LocalDate today = LocalDate.now();
        LocalDate d = "today".equals(m.group(1)) ? today
                : "month1".equals(m.group(1)) ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        if (m.group(2) != null) {
            int n = Integer.parseInt(m.group(2));
            d = "d".equals(m.group(3)) ? d.plusDays(n)
                    : "m".equals(m.group(3)) ? d.plusMonths(n) : d.plusYears(n);
        }
        LocalTime t = m.group(4) == null ? LocalTime.of(9, 0) : LocalTime.parse(
                m.group(4).length() == 4 || m.group(4).length() == 7 ? "0" + m.group(4) : m.group(4));
        LocalDateTime time = LocalDateTime.of(d, t);
        // A time meant to be past (no "+" offset) that is still to come today is moved back to
        // just before now, so what happens next is always newer.
        LocalDateTime now = now();
        if (!"+".equals(m.group(2) == null ? null : m.group(2).substring(0, 1)) && time.isAfter(now)) {
            time = now.minusMinutes(1);
            if (time.toLocalDate().isBefore(d)) {
                time = d.atStartOfDay();
            }
        }
        return format(time);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString().toUpperCase();
    }

    // ------------------------------ pictures ------------------------------

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Picture code: the digits drawn large with a little noise. */
    static byte[] captchaPng(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(100), RANDOM.nextInt(100), 60 + RANDOM.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 10 + i * 26, 32 + RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        return png(img);
    }

    /** Placeholder picture for a picture the data file names. */
    static byte[] labelPng(String label) {
        BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Math.abs(label.hashCode()) % 0xFFFFFF).brighter());
        g.fillRect(0, 0, 240, 180);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(label, 10, 95);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------ multipart ------------------------------

    /** Parts of a multipart/form-data body, by name in order. */
    static Map<String, List<Part>> multipart(byte[] body, String contentType) {
        Map<String, List<Part>> parts = new LinkedHashMap<String, List<Part>>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            throw refuse("请求格式错误");
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, blank, start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                throw refuse("请求格式错误");
            }
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, end);
            parts.computeIfAbsent(p.name, k -> new ArrayList<Part>()).add(p);
            pos = end + 2;
        }
        return parts;
    }

    private static String attr(String header, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

// Stand-in for the game platform's sign-in, account, gift and billing server (not that server): see below.
package standin;

import com.game.sdk.util.CodecConfig;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the platform stand-in (see PlatformStandIn): the wire formats the SDK speaks. The encoded
 * channel is CodecUtil's z...m codec over chunked Base64, gzipped; its key is the app's own
 * DJ_CODECKEY meta-data and CodecConfig.offset. Also form and multipart bodies, cookies and the few
 * images and files the stand-in serves.
 */
final class Wire {
    private static final String MANIFEST = "src/main/AndroidManifest.xml";
    private static char[] key;

    private Wire() {
    }

    /** The value of a meta-data entry of the app's manifest. */
    static String meta(String name) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(MANIFEST)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<meta-data[^>]*>").matcher(xml);
        while (m.find()) {
            if (m.group().contains("android:name=\"" + name + "\"")) {
                Matcher v = Pattern.compile("android:value=\"([^\"]*)\"").matcher(m.group());
                if (v.find()) {
                    return v.group(1);
                }
            }
        }
        throw new IOException(name + " not in " + MANIFEST);
    }

    /**
     * Read once and then cached for the process, so a changed DJ_CODECKEY is seen only after a
     * restart; until one read succeeds, each call reads the manifest again and throws IOException
     * when the entry is absent.
     */
    private static char[] key() throws IOException {
        if (key == null) {
            key = meta("DJ_CODECKEY").toCharArray();
        }
        return key;
    }

    /** Body of an encoded request (gzip, then z...m) to its JSON text; plain text passes through. */
    static String decodeBody(byte[] body) throws IOException {
        // 0x1f 0x8b is the gzip magic number; a body without it is taken as already unzipped text.
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (!s.startsWith("z") || !s.endsWith("m")) {
            return s;
        }
        char[] k = key();
        String[] nums = s.substring(1, s.length() - 1).split("_");
        StringBuilder b64 = new StringBuilder();
        for (int i = 0; i < nums.length; i++) {
            // This undoes encodeBody: item i had k[(offset + i) mod k.length] added, so
            // subtracting the same key char restores the Base64 text. The MIME decoder skips the
            // line breaks that the MIME encoder puts every 76 chars.
            b64.append((char) (Integer.parseInt(nums[i]) - k[Math.floorMod(i + CodecConfig.offset, k.length)]));
        }
        return new String(Base64.getMimeDecoder().decode(b64.toString()), StandardCharsets.UTF_8);
    }

    /** JSON text to the body of an encoded reply: chunked Base64, z...m, gzip. */
    static byte[] encodeBody(String json) throws IOException {
        char[] k = key();
        char[] b64 = Base64.getMimeEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)).toCharArray();
        StringBuilder sb = new StringBuilder("z");
        for (int i = 0; i < b64.length; i++) {
            if (i > 0) {
                sb.append('_');
            }
            sb.append(b64[i] + k[Math.floorMod(CodecConfig.offset + i, k.length)]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(sb.append('m').toString().getBytes(StandardCharsets.UTF_8));
        gz.close();
        return out.toByteArray();
    }

    /** An urlencoded body as (name, value) pairs in their order; blank names stay blank. */
    static List<String[]> form(byte[] body) {
        List<String[]> pairs = new ArrayList<String[]>();
        String s = new String(body, StandardCharsets.UTF_8);
        for (String part : s.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String n = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[] {URLDecoder.decode(n, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
        return pairs;
    }

    /** The bytes of the multipart part with this name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char and back, so binary part bytes survive the string
        // search unchanged.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int at = s.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : s.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : s.indexOf("\r\n" + boundary, start);
        return end < 0 ? null : s.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A cookie's value from the given request header (Cookie, or the SDK's Cookie1), or null. */
    static String cookie(HttpExchange ex, String header, String name) {
        String h = ex.getRequestHeaders().getFirst(header);
        if (h != null) {
            for (String c : h.split(";")) {
                String[] nv = c.trim().split("=", 2);
                if (nv.length == 2 && nv[0].equals(name)) {
                    return nv[1];
                }
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A PNG of one solid colour. */
    static byte[] png(int w, int h, Color c) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    /** A captcha PNG with the digits drawn as seven-segment figures (needs no font). */
    static byte[] captcha(String digits) throws IOException {
        // segments a..g of 0-9, as bits
        int[] seg = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] r = {{4, 2, 12, 3}, {16, 4, 3, 12}, {16, 19, 3, 12}, {4, 31, 12, 3}, {1, 19, 3, 12}, {1, 4, 3, 12}, {4, 16, 12, 3}};
        BufferedImage img = new BufferedImage(24 * digits.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1a3c8c));
        for (int d = 0; d < digits.length(); d++) {
            int bits = seg[digits.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 1) {
                    g.fillRect(6 + 24 * d + r[s][0], 2 + r[s][1], r[s][2], r[s][3]);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small package file for the update download (a zip with one entry naming the version). */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("stand-in package, version " + version).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}

// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request, PHP $_REQUEST style: the query string, a form-urlencoded body and the text parts of a
 * multipart body are merged into one map. File parts are kept apart until a handler saves them.
 */
public class Req {

    private final Store store;
    private final String script;
    private final String action;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();

    /** A multipart file part: the device file name and its bytes. */
    private record Upload(String fileName, byte[] data) {
    }

    Req(Store store, String script, String rawQuery, String contentType, InputStream body) throws IOException {
        this.store = store;
        this.script = script;
        parseForm(rawQuery);
        byte[] bytes = readAll(body);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(bytes, boundary(contentType));
        } else if (bytes.length > 0) {
            parseForm(new String(bytes, StandardCharsets.UTF_8));
        }
        this.action = params.get("action");
    }

    /** The value of a parameter; null when it is missing, empty or the text "null". */
    public String get(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty() || value.equals("null")) {
            return null;
        }
        return value;
    }

    /** The value of a parameter, or the fallback when it is missing. */
    public String get(String name, String fallback) {
        String value = get(name);
        return value == null ? fallback : value;
    }

    public int getInt(String name, int fallback) {
        try {
            return get(name) == null ? fallback : (int) Double.parseDouble(get(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double getDouble(String name, double fallback) {
        try {
            return get(name) == null ? fallback : Double.parseDouble(get(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The caller's id: the app spells it user_id on some endpoints and userid on others. */
    public String userId() {
        return get("user_id") != null ? get("user_id") : get("userid");
    }

    /** The 1-based page number, 1 when absent. */
    public int page() {
        return Math.max(1, getInt("page", 1));
    }

    public String script() {
        return script;
    }

    public String action() {
        return action;
    }

    /** Saves the multipart file part of that field and returns its absolute URL; null when there is none. */
    public String file(String field) {
        Upload upload = files.get(field);
        if (upload == null || upload.data().length == 0) {
            return null;
        }
        return store.saveFile(upload.fileName(), upload.data());
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) {
                params.put(name, value);
            }
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                return piece.substring(9).replace("\"", "");
            }
        }
        return "";
    }

    /** Splits a multipart body on its boundary; text parts go to the params, file parts to files. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, headEnd, start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + headEnd.length;
                int dataEnd = Math.max(dataStart, next - 2);
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, new Upload(fileName, data));
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    /** Reads name="..." out of a part's Content-Disposition header. */
    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}

/*
 * Stand-in for the ID-card recognition service (HTTP 8810, path /ocr) that CameraActivity calls
 * through HttpUtil.postImage: the real recognizer can't be had. It takes the multipart/form-data
 * POST (text parts such as id_card_side=front are ignored; the part that carries a file is the
 * photo), reads the image with Debian's tesseract-ocr (the `tesseract` command, English data,
 * digits and X only) and answers the 18-character ID number found in it:
 *   {"words_result":{"公民身份号码":{"words":"110101199003071234"}}}
 * With no number in the image it answers {"error_msg":"..."}, which the app takes as a failure.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern RUN = Pattern.compile("[0-9X]{18,}");

    private final HttpServer server;

    private OcrServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(System.getProperty("healthmate.host", "127.0.0.1"), port), 0);
        server.createContext("/ocr", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    recognise(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, Collections.singletonMap("error_msg", "识别出错：" + e));
                }
            }
        });
        server.start();
    }

    public static OcrServer start(int port) throws IOException {
        return new OcrServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void recognise(HttpExchange exchange) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        byte[] image = null;
        if ("POST".equals(exchange.getRequestMethod()) && boundary.find()) {
            image = filePart(readAll(exchange.getRequestBody()), boundary.group(1));
        }
        if (image == null) {
            reply(exchange, 400, Collections.singletonMap("error_msg", "缺少图片"));
            return;
        }
        File file = File.createTempFile("idcard", ".img");
        try {
            Files.write(file.toPath(), image);
            String idNum = idNumber(tesseract(file));
            if (idNum == null) {
                reply(exchange, 200, Collections.singletonMap("error_msg", "未识别到身份证号码"));
            } else {
                reply(exchange, 200, Collections.singletonMap("words_result",
                        Collections.singletonMap("公民身份号码", Collections.singletonMap("words", idNum))));
            }
        } finally {
            file.delete();
        }
    }

    /** The content of the first part that has a filename, or null. */
    static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("filename=")) {
                // the part's content ends with the CRLF before the next delimiter
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String tesseract(File image) throws Exception {
        Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "--psm", "6",
                "-c", "tessedit_char_whitelist=0123456789X").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String text = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        process.waitFor();
        return text;
    }

    /**
     * The ID number in the recognised text: per line, spaces dropped and a doubled X (a common
     * misreading) made single, the last 18 characters of a run of digits and X, 17 digits then a
     * digit or X. The number stands last on its line, so glyphs read before it are left out.
     */
    static String idNumber(String text) {
        for (String line : text.toUpperCase().split("\n")) {
            Matcher run = RUN.matcher(line.replaceAll("\\s", "").replaceAll("X+", "X"));
            while (run.find()) {
                String id = run.group().substring(run.group().length() - 18);
                if (id.matches("\\d{17}[\\dX]")) {
                    return id;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

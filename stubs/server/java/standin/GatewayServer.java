/*
 * Stand-in for the device gateway (TCP 6806) that PhotoResultActivity.uploadInfo talks to: the real
 * gateway and its blood-pressure devices can't be had. It reads one start-measurement frame
 *   AA55,59,C5,01,<device, 16 chars>,<card, 18 chars>,1,5AA5,<checksum>
 * (checksum: the char values of everything up to the last comma summed mod 65536, 4 upper-case hex
 * digits), and answers one frame of the same form with the reply code before ",5AA5,":
 *   AA55,59,C5,01,<device>,<card>,1,<code>,5AA5,<checksum>
 * then closes. The code comes from its device list (stubs/server/data/gateway.json):
 * 4 device not registered, 2 device registered but offline (press its card key to wake it),
 * 3 card not permitted on that device, 1 ready to measure. A bad frame is closed without a reply,
 * which the app shows as a request error.
 */
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayServer {

    /** gateway.json: the registered devices. */
    static class Data {
        List<Device> devices;
    }

    static class Device {
        String imei;
        boolean online;
        List<String> cards;
    }

    private static final Pattern FRAME = Pattern.compile(
            "AA55,59,C5,01,([^,]+),([^,]+),1,5AA5,([0-9A-F]{4})");
    private static final String HEAD = "AA55,59,C5,01,";
    private static final String TAIL = ",5AA5,";

    private final ServerSocket server;
    private final Data data;

    private GatewayServer(int port, Data data) throws IOException {
        this.data = data;
        server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("healthmate.host", "127.0.0.1")));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "gateway");
        accept.setDaemon(true);
        accept.start();
    }

    public static GatewayServer start(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return new GatewayServer(port, new Gson().fromJson(reader, Data.class));
        }
    }

    public static GatewayServer start(int port) throws IOException {
        return start(port, new File("stubs/server/data/gateway.json"));
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The same sum as the app's, computed on its own. */
    static String checksum(String s) {
        int total = 0;
        for (int i = 0; i < s.length(); i++) {
            total += s.charAt(i);
        }
        return String.format("%04X", total % 65536);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            // The app doesn't close its side after the frame: read until the checksum has arrived.
            InputStream in = s.getInputStream();
            StringBuilder frame = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && frame.length() < 256) {
                frame.append((char) c);
                if (frame.length() <= HEAD.length() && !HEAD.startsWith(frame.toString())) {
                    break; // not a gateway frame: stop reading at once
                }
                int tail = frame.indexOf(TAIL);
                if (tail >= 0 && frame.length() == tail + TAIL.length() + 4) {
                    break;
                }
            }
            Matcher m = FRAME.matcher(frame);
            String body = frame.length() > 4 ? frame.substring(0, frame.length() - 4) : "";
            if (!m.matches() || !checksum(body).equals(m.group(3))) {
                System.out.println("gateway: bad frame " + frame);
                return;
            }
            String reply = HEAD + m.group(1) + "," + m.group(2) + ",1,"
                    + code(m.group(1), m.group(2)) + TAIL;
            OutputStream out = s.getOutputStream();
            out.write((reply + checksum(reply)).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            System.out.println("gateway: " + e);
        }
    }

    private String code(String device, String card) {
        for (Device d : data.devices) {
            if (!pad(d.imei, 16).equals(device)) {
                continue;
            }
            if (!d.online) {
                return "2";
            }
            for (String permitted : d.cards) {
                if (pad(permitted, 18).equals(card)) {
                    return "1";
                }
            }
            return "3";
        }
        return "4";
    }

    /** Left-pads with zeros as the app does; longer values stay as they are. */
    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}

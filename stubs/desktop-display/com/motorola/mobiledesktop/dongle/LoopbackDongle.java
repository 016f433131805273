package com.motorola.mobiledesktop.dongle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands in for the display dongle (the "MD-02" Wi-Fi Display sink) that DongleUpgradeService upgrades: its HTTPS
 * firmware interface, cgi-bin/msupload.sh with the actions RetrieveVersion, StartFirmwareUpdate,
 * CancelUpgradeFirmware and UploadFirmware, on port 443 of the address it is given (loopback). It serves with the
 * certificate the app ships as the asset dongle.cer; dongle.p12 next to this file holds it with its key (password
 * "dongle"). An uploaded image is kept as the dongle's firmware.
 */
public final class LoopbackDongle implements Closeable {
    private static final char[] PASSWORD = "dongle".toCharArray();

    private final SSLServerSocket server;
    private final String version;
    private volatile boolean updating;
    private volatile byte[] firmware;

    public LoopbackDongle(String host, String version, InputStream keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(keyStore, PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 8, InetAddress.getByName(host));
        this.version = version;
        Thread thread = new Thread(this::serve, "LoopbackDongle");
        thread.setDaemon(true);
        thread.start();
    }

    /** The firmware image last uploaded, or null. */
    public byte[] getFirmware() {
        return firmware;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                // a dropped request; the next one is served
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        String request = line(in);
        int length = 0;
        String boundary = null;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            String lower = header.toLowerCase();
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            } else if (lower.startsWith("content-type:") && lower.contains("boundary=")) {
                boundary = header.substring(lower.indexOf("boundary=") + 9).trim();
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        String action = request.replaceAll(".*[?&]Action=(\\w+).*", "$1");
        String json;
        switch (action) {
            case "RetrieveVersion":
                json = "{\"Type\":\"MD-02\",\"Version\":\"" + version + "\"}";
                break;
            case "StartFirmwareUpdate":
                updating = true;
                json = "{\"ErrorCode\":0}";
                break;
            case "CancelUpgradeFirmware":
                json = "{\"AllowCancel\":" + updating + "}";
                updating = false;
                break;
            case "UploadFirmware":
                byte[] image = boundary == null ? null : part(body, "NewImage", boundary);
                if (updating && image != null) {
                    firmware = image;
                }
                json = "{\"ErrorCode\":" + (updating && image != null ? 0 : -1) + "}";
                updating = false;
                break;
            default:
                json = "{\"ErrorCode\":-1}";
        }
        byte[] reply = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(reply);
        out.flush();
    }

    /** The content of the multipart/form-data part of the given name, or null. */
    private static byte[] part(byte[] body, String name, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + name + "\"");
        int start = header < 0 ? -1 : text.indexOf("\r\n\r\n", header);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static String line(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }
}

/*
 * StandInServer: a small stand-in for the app's data server, for tests and local runs only.
 * It speaks the app's wire format (see com.example.network.FileOperation), runs each query for
 * real on an in-memory H2 database in MySQL mode, loaded at start from an SQL file that creates
 * and fills the table hc_tw60(nIdx, strTestTime, binStream, strDevNO), and serves downloads from
 * a folder. Rows come back in nIdx order: the file must declare nIdx BIGINT PRIMARY KEY (H2 then
 * keeps the table in nIdx order), which the start checks.
 *
 * Start: java -cp <classes>:h2-2.2.224.jar com.example.stub.StandInServer <port> <sql-file> <download-folder>
 * (port 0 = any free port; it prints the port it listens on, on 127.0.0.1 only).
 * In-process: new StandInServer(0, sqlFile, folder), start(), getPort(), close().
 */
package com.example.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class StandInServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");
    private static final int CHUNK = 32000; // keeps a frame below 32768 bytes

    private final Connection mConnection;
    private final File mFolder;
    private final ServerSocket mServer;
    private Thread mThread;

    public StandInServer(int port, String sqlFile, String folder) throws IOException, SQLException {
        mConnection = DriverManager.getConnection("jdbc:h2:mem:;MODE=MySQL");
        try (Statement st = mConnection.createStatement()) {
            st.execute("RUNSCRIPT FROM '" + sqlFile.replace("'", "''") + "' CHARSET 'UTF-8'");
            // Callers page by the largest nIdx they hold, so a scan must give rows in nIdx order.
            try (ResultSet rs = st.executeQuery("SELECT * FROM hc_tw60")) {
                long last = Long.MIN_VALUE;
                while (rs.next()) {
                    if (rs.getLong("nIdx") <= last)
                        throw new SQLException("hc_tw60 does not scan in nIdx order: declare nIdx BIGINT PRIMARY KEY");
                    last = rs.getLong("nIdx");
                }
            }
            mFolder = new File(folder).getCanonicalFile();
            mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (SQLException | IOException e) {
            mConnection.close();
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: StandInServer <port> <sql-file> <download-folder>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.start();
        System.out.println("StandInServer listening on port " + server.getPort());
        server.mThread.join();
    }

    public void start() {
        mThread = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    Thread thread = new Thread(() -> handle(socket));
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        mThread.setDaemon(true);
        mThread.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        mServer.close();
        try {
            mConnection.close();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** One request per connection: "Q" runs the SQL, "D" sends a file. */
    private void handle(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            try {
                String[] fields = readRequest(new DataInputStream(new BufferedInputStream(s.getInputStream())));
                if (fields[0].equals("Q")) {
                    byte[] body = query(fields[2]);
                    sendBody(out, new ByteArrayInputStream(body), body.length);
                } else if (fields[0].equals("D")) {
                    File file = new File(mFolder, fields[2].replace('\\', '/')).getCanonicalFile();
                    if (!file.getPath().startsWith(mFolder.getPath() + File.separator) || !file.isFile())
                        throw new IOException("file not found: " + fields[2]);
                    try (InputStream in = new FileInputStream(file)) {
                        sendBody(out, in, file.length());
                    }
                } else {
                    throw new IOException("bad request kind: " + fields[0]);
                }
            } catch (SQLException | IOException | RuntimeException e) {
                byte[] msg = String.valueOf(e.getMessage()).getBytes(GBK);
                sendFrame(out, 'F', msg, 0, Math.min(msg.length, CHUNK));
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads the frame of SQLUitls.initSendByte and returns {kind, device id, SQL or path}. */
    private static String[] readRequest(DataInputStream in) throws IOException {
        byte[] head = new byte[5];
        in.readFully(head);
        int len = ((head[3] & 0xFF) << 8) | (head[4] & 0xFF);
        if (head[0] != 'H' || head[1] != 'C' || len < 6)
            throw new IOException("bad request frame");
        byte[] frame = new byte[len];
        System.arraycopy(head, 0, frame, 0, 5);
        in.readFully(frame, 5, len - 5);
        int sum = 0;
        for (int i = 0; i < len - 1; i++)
            sum += frame[i];
        if ((byte) sum != frame[len - 1])
            throw new IOException("bad request checksum");
        String[] fields = new String(frame, 5, len - 6, "US-ASCII").split("\\|", -1);
        if (fields.length != 3)
            throw new IOException("bad request payload");
        fields[1] = fromHex(fields[1]);
        fields[2] = fromHex(fields[2]);
        return fields;
    }

    /** Column count, then each row's values as length + bytes: binary raw, NULL empty, else GBK text. */
    private byte[] query(String sql) throws SQLException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        synchronized (mConnection) {
            try (Statement st = mConnection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                out.writeInt(n);
                while (rs.next()) {
                    for (int i = 1; i <= n; i++) {
                        int type = md.getColumnType(i);
                        byte[] value;
                        if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB)
                            value = rs.getBytes(i);
                        else
                            value = rs.getString(i) == null ? null : rs.getString(i).getBytes(GBK);
                        if (value == null)
                            value = new byte[0];
                        out.writeInt(value.length);
                        out.write(value);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    /** 'S' frame with the length, the body in 'D' frames, then 'E'. */
    private static void sendBody(OutputStream out, InputStream in, long length) throws IOException {
        byte[] size = new byte[8];
        for (int i = 0; i < 8; i++)
            size[i] = (byte) (length >> (56 - 8 * i));
        sendFrame(out, 'S', size, 0, 8);
        byte[] buf = new byte[CHUNK];
        int n;
        while ((n = in.read(buf)) > 0)
            sendFrame(out, 'D', buf, 0, n);
        sendFrame(out, 'E', buf, 0, 0);
    }

    /** 'H','C', frame length (big-endian), type, data, checksum. */
    private static void sendFrame(OutputStream out, int type, byte[] data, int off, int len) throws IOException {
        int n = len + 6;
        byte[] frame = new byte[n];
        frame[0] = 'H';
        frame[1] = 'C';
        frame[2] = (byte) (n >> 8);
        frame[3] = (byte) n;
        frame[4] = (byte) type;
        System.arraycopy(data, off, frame, 5, len);
        int sum = 0;
        for (int i = 0; i < n - 1; i++)
            sum += frame[i];
        frame[n - 1] = (byte) sum;
        out.write(frame);
    }

    private static String fromHex(String hex) throws IOException {
        if (hex.length() % 2 != 0)
            throw new IOException("bad hex field");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(b, GBK);
    }
}

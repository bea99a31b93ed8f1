package com.example.network;

import com.example.hc_tw60.utils.IPAndPorts;
import com.example.hc_tw60.utils.SQLUitls;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads files from the data server at IPAndPorts.IP:IPAndPorts.Port, and carries the wire
 * format that DatabaseOperation uses too.
 *
 * Request: SQLUitls.initSendByte(kind + "|" + hex(device id) + "|" + hex(SQL or path)), kind "Q"
 * (query) or "D" (download). hex is the GBK bytes as hex digits, so the frame stays ASCII.
 * Reply: frames 'H','C', total frame length (2 bytes, big-endian, below 32768), type, data,
 * checksum (low byte of the sum of all earlier bytes), as RegisterService.checkReadResult reads.
 * Type 'S' holds the body length (8 bytes, big-endian), 'D' frames hold the body in order, 'E'
 * ends it; 'F' holds a GBK error text instead.
 */
public class FileOperation {

    private static volatile Socket mSocket;

    /**
     * Fetches con.strServerPath into con.strClientFilePath, blocking. Ends with onSuccess, or with
     * onFailure after deleting the partial file.
     */
    public static synchronized void downloadFile(FileConfiguration con, OnNetWorkListener listener) {
        Socket socket = new Socket();
        mSocket = socket;
        File file = new File(con.strClientFilePath);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                transfer(socket, "D", con.strDevID, con.strServerPath, out, listener);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            file.delete();
            listener.onFailure(e.toString());
            return;
        } finally {
            mSocket = null;
        }
        listener.onSuccess();
    }

    /**
     * Stops the download in progress, which then ends with onFailure. Later downloads are not
     * affected.
     */
    public static void cancel() {
        close(mSocket);
    }

    /**
     * Reads a versions file: four lines in UTF-8, version name, APK file name, what changed (items
     * separated by 、) and size in MB. Returns its non-blank lines, trimmed, so a good file gives
     * exactly 4 fields; an unreadable file gives none.
     */
    public static String[] showUpDateDlg(String path) {
        List<String> fields = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.replace("\uFEFF", "").trim();
                    if (line.length() > 0)
                        fields.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fields.toArray(new String[0]);
    }

    /**
     * Sends one request on the unconnected socket and copies the reply body into out, calling
     * onLoading(total, current) for each part. Closes the socket; closing it from another thread
     * (cancel) makes this throw.
     */
    static void transfer(Socket socket, String strKind, String strDevID, String strText,
                         OutputStream out, OnNetWorkListener listener) throws IOException {
        try {
            String strPayload = strKind + "|" + toHex(strDevID) + "|" + toHex(strText);
            if (strPayload.length() > 65535 - 6)
                throw new IOException("request too long");
            socket.connect(new InetSocketAddress(IPAndPorts.IP, IPAndPorts.Port), 10000);
            socket.setSoTimeout(30000);
            socket.getOutputStream().write(SQLUitls.initSendByte(strPayload));
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            long lTotal = -1;
            long lCurrent = 0;
            while (true) {
                byte[] frame = readFrame(in);
                int nLen = frame.length - 6;
                if (frame[4] == 'S' && nLen == 8) {
                    lTotal = 0;
                    for (int i = 0; i < 8; i++)
                        lTotal = (lTotal << 8) | (frame[5 + i] & 0xFF);
                } else if (frame[4] == 'D' && lTotal >= 0) {
                    out.write(frame, 5, nLen);
                    lCurrent += nLen;
                    listener.onLoading(lTotal, lCurrent);
                } else if (frame[4] == 'E' && lCurrent == lTotal) {
                    return;
                } else if (frame[4] == 'F') {
                    byte[] msg = new byte[nLen];
                    System.arraycopy(frame, 5, msg, 0, nLen);
                    throw new IOException(ByteUtil.getString(msg));
                } else {
                    throw new IOException("broken reply");
                }
            }
        } finally {
            socket.close();
        }
    }

    static void close(Socket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one reply frame and checks its head, length and checksum.
     */
    private static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        int nLen = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
        if (head[0] != 'H' || head[1] != 'C' || nLen < 6)
            throw new IOException("broken reply");
        byte[] frame = new byte[nLen];
        System.arraycopy(head, 0, frame, 0, 4);
        in.readFully(frame, 4, nLen - 4);
        int nSum = 0;
        for (int i = 0; i < nLen - 1; i++)
            nSum += frame[i];
        if ((byte) nSum != frame[nLen - 1])
            throw new IOException("broken reply");
        return frame;
    }

    private static String toHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : ByteUtil.getBytes(str)) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

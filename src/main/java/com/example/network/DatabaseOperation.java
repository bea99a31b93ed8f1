package com.example.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on the data server (wire format in FileOperation). The query body is the column count,
 * then for each row and column a length and the value's bytes (4-byte big-endian ints).
 */
public class DatabaseOperation {

    public static List<QueryResult> mQueryResults = new ArrayList<QueryResult>();

    private static volatile Socket mSocket;

    /**
     * Sends con.strSQL and blocks. Returns 0 when rows came back (mQueryResults holds them and
     * onSuccess has run), 3 when the server answered with no rows, 1 after onFailure(msg). Calls
     * from different threads run one at a time, as they share mQueryResults.
     */
    public static synchronized int querySQL(SQLConfiguration con, OnNetWorkListener listener) {
        Socket socket = new Socket();
        mSocket = socket;
        List<QueryResult> results = new ArrayList<QueryResult>();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileOperation.transfer(socket, "Q", con.strDevID, con.strSQL, body, listener);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
            int nColumns = in.readInt();
            if (nColumns <= 0)
                throw new IOException("broken reply");
            while (in.available() > 0) {
                QueryResult result = new QueryResult();
                for (int i = 0; i < nColumns; i++) {
                    byte[] value = new byte[in.readInt()];
                    in.readFully(value);
                    result.mResult.add(value);
                }
                results.add(result);
            }
        } catch (Exception e) {
            listener.onFailure(e.toString());
            return 1;
        } finally {
            mSocket = null;
        }
        mQueryResults = results;
        if (results.isEmpty())
            return 3;
        listener.onSuccess();
        return 0;
    }

    /**
     * Ends the query in progress, which then returns 1. Later queries are not affected.
     */
    public static void cancel() {
        FileOperation.close(mSocket);
    }
}

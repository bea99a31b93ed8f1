/*
 * Holds the SQL text and device id that DatabaseOperation.querySQL sends to the server.
 */
package com.example.network;

public class SQLConfiguration {

    public String strSQL;
    public String strDevID;
    /**
     * FileOperation.transfer sends both fields hex-encoded in the request.
     */
    public SQLConfiguration() {
        strSQL = "";
        strDevID = "01234567890123456";
    }
}

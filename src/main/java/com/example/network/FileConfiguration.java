/*
 * Mutable public-field holder for a client file path, a server path and device id, type and
 * version strings; the constructor presets fixed defaults.
 */
package com.example.network;

public class FileConfiguration{

    public String strClientFilePath;
    public String strServerPath;
    public String strDevID;
    public String strDevType;
    public String strDevVer;
    public FileConfiguration() {
        strClientFilePath = "";
        strServerPath = "";
        strDevID = "01234567890123456";
        strDevType = "A";
        strDevVer = "0.00";
    }
}

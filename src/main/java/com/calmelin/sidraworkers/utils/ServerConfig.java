package com.calmelin.sidraworkers.utils;

/**
 * Where the backend is and the key every request carries. The address is the setting
 * "sidraworkers.host" (a system property), so a run can point the app at its own backend; it
 * defaults to a backend on this machine.
 */
public class ServerConfig {

    private static final String API_KEY = "sidraworkers-master";

    // Ends with "/", because page paths such as "page/law" are appended to it.
    public static String getBaseHostURL() {
        return System.getProperty("sidraworkers.host", "http://127.0.0.1:8080/");
    }

    // Sent as the "mikhay" field of every request.
    public static String getApiKey() {
        return API_KEY;
    }
}

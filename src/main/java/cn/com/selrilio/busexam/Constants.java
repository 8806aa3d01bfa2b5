package cn.com.selrilio.busexam;

public final class Constants {
    /**
     * The server's base address; the system property "busexam.server" points it elsewhere.
     */
    public static String serverUrl() {
        return System.getProperty("busexam.server", "http://appadmin.example/");
    }
}

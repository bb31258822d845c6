package standin;

/**
 * Starts every stand-in (platform, device gateway, ID-card recognizer, OSS) on this machine, at
 * the address of the system property healthmate.host (127.0.0.1 by default), for a local run of the app.
 */
public class StandIns {

    public static void main(String[] args) throws Exception {
        PlatformServer.start();
        GatewayServer.start(6806);
        OcrServer.start(8810);
        OssServer.start(8820);
        System.out.println("stand-ins on " + System.getProperty("healthmate.host", "127.0.0.1"));
        Thread.currentThread().join();
    }
}

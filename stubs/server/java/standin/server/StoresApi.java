package standin.server;

/** The stand-in server's endpoints for the stores part of the app. */
public class StoresApi {
    static void register(ApiServer s) {
    }
}

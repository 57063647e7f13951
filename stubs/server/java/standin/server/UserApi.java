package standin.server;

/** The stand-in server's endpoints for the user part of the app. */
public class UserApi {
    static void register(ApiServer s) {
    }
}

package standin.server;

/** The stand-in server's endpoints for the wallet part of the app. */
public class WalletApi {
    static void register(ApiServer s) {
    }
}

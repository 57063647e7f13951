package standin.server;

/** The stand-in server's endpoints for the shop part of the app. */
public class ShopApi {
    static void register(ApiServer s) {
    }
}

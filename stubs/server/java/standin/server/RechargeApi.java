package standin.server;

/** The stand-in server's endpoints for the recharge part of the app. */
public class RechargeApi {
    static void register(ApiServer s) {
    }
}

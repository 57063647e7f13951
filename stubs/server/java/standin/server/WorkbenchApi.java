package standin.server;

/** The stand-in server's endpoints for the workbench part of the app. */
public class WorkbenchApi {
    static void register(ApiServer s) {
    }
}

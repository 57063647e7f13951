/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb), which no registry serves: the
 * signed-in account of a stand-in Platform.
 */
package cn.sharesdk.framework;

/** The account a platform is signed in with. */
public class PlatformDb {
    String userName;

    /** The account's name; "" before authorize(). */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * Valid once authorize() has set a name; no token or expiry is kept, unlike ShareSDK's
     * PlatformDb.
     */
    public boolean isValid() {
        return userName != null;
    }
}

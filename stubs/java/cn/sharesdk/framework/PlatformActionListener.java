/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformActionListener), which no registry
 * serves: the outcome of a share or sign-in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** Outcome of a platform action. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}

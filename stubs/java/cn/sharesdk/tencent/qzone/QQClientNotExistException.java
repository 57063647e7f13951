/*
 * Stand-in for ShareSDK (cn.sharesdk.tencent.qzone.QQClientNotExistException), which no
 * registry serves: the error a QQ share reports when QQ is not installed (the stand-in never
 * reports it).
 */
package cn.sharesdk.tencent.qzone;

/** QQ is not installed. */
public class QQClientNotExistException extends Exception {
}

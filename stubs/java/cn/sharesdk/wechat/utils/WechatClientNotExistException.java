/*
 * Stand-in for ShareSDK (cn.sharesdk.wechat.utils.WechatClientNotExistException), which no
 * registry serves: the error a WeChat share reports when WeChat is not installed (the stand-in
 * never reports it).
 */
package cn.sharesdk.wechat.utils;

/** WeChat is not installed. */
public class WechatClientNotExistException extends Exception {
}

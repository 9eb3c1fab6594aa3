// Stand-in for the WeChat message type ShareSDK hands to WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}

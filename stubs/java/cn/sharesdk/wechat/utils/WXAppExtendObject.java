// Stand-in for the WeChat app-extend media object (extra info sent back by WeChat).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
    public String filePath;
}

/*
 * Receives WeChat callbacks through the ShareSDK handler base class. When WeChat launches the app,
 * it starts this package's launcher entry. When WeChat replies with app-extend data, the extInfo
 * text is shown in a toast.
 */
package him.hbqianze.school.ui.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {


	/**处理微信向第三方应用发起的消息*/
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		//使用微信启动第三方应用时，第三方应用收到的消息
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}
	
	/**处理第三方向微信发送消息后，微信发出的回应*/
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		//第三方向微信发送消息时，微信发送回第三方应用时，第三方应用收到的消息
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			// This cast is reached only after the instanceof check, so a null message or any other
			// media type shows nothing.
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}

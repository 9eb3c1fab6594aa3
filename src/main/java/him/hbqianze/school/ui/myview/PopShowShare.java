/*
 * Full-screen share popup with a half-transparent backdrop and a bottom slide animation. The
 * constructor sets up the window and then calls init, which finds the buttons and gives each one a
 * Myclick with a type code. A click either passes the current share JSON and the caller's listener
 * to Common.showShare for the matching platform or copies title and URL to the clipboard, and then
 * it dismisses the popup.
 */
package him.hbqianze.school.ui.myview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

public class PopShowShare extends PopupWindow {
	private PlatformActionListener listener;
	private View conentView;
	private Context context;
	private View views, sina, qq, qzone, weixin, weixinf, copy, cancle;

	public PopShowShare(Activity context, PlatformActionListener listener) {
		System.gc();
		this.context = context;
		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_show_share, null);
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// mutate keeps the alpha change (160 of 255) on this view's own copy of the background, so
		// other views sharing that drawable stay fully opaque.
		conentView.getBackground().mutate().setAlpha(160);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);
		// On SDK 24 the second update is skipped; every other level calls it again after the
		// background and animation are set.
		if (Build.VERSION.SDK_INT == 24) {
		} else {
			this.update();
		}
		init();
	}

	/**
	 * Filled by init from ShareUtils.getShare and replaceable through setobj. It is read only when
	 * a button is clicked, so calling setobj after construction changes what is shared.
	 */
	private JSONObject json;

	public void init() {
		json = ShareUtils.getShare();
		views = conentView.findViewById(R.id.views);
		sina = conentView.findViewById(R.id.btn_sina);
		weixin = conentView.findViewById(R.id.btn_weixin);
		weixinf = conentView.findViewById(R.id.winf);
		cancle = conentView.findViewById(R.id.cancle);
		cancle.setOnClickListener(new Myclick(0));
		weixin.setOnClickListener(new Myclick(1));
		weixinf.setOnClickListener(new Myclick(2));
		sina.setOnClickListener(new Myclick(5));
	}

	public class Myclick implements View.OnClickListener {
		/**
		 * Code 0 is cancel and, like any unknown code, only closes the popup; codes 1 to 5 pick a
		 * share platform; code 6 copies to the clipboard.
		 */
		int type = 0;

		public Myclick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			switch (type) {
			case 1:// wx
				Common.showShare(context, Wechat.NAME, json, listener);
				break;
			case 2:// wx f
				Common.showShare(context, WechatMoments.NAME, json, listener);
				break;
			case 3:// qq
				Common.showShare(context, QQ.NAME, json, listener);
				break;
			case 4:// qq z
				Common.showShare(context, QZone.NAME, json, listener);
				break;
			case 5:// sina
				Common.showShare(context, SinaWeibo.NAME, json, listener);
				break;
			case 6:// copy
				// 获取剪贴板管理器：
				ClipboardManager cm = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Title and URL are joined with no separator.
				cm.setText(json.getString("title") + json.getString("url"));
				Toast.makeText(context, "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
			close();
		}

	}

	public void setobj(JSONObject json) {
		this.json = json;
	}

	public void close() {
		this.dismiss();
	}

}

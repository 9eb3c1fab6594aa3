/*
 * Static helpers that read fields out of JSON strings kept through SharedPreferencesUtils (under
 * the "userinfo", "config" and "xieyi" keys) and return them as strings. The file also holds
 * unrelated Android helpers for share content, audio listing, weekday formatting, popup placement,
 * media scanning and bitmap loading. Most readers parse the stored JSON again with fastjson on
 * every call. An empty store or a parse failure yields an empty string, and a missing key yields
 * null, instead of an exception. The school id and name can be overridden by separate keys written
 * through setShoolID.
 */
package him.hbqianze.school.ui.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.http.UrlUtil;

import java.io.File;
import java.io.InputStream;

public class ShareUtils {

	/**
	 * In-memory copy of the parsed "xieyi" preference; getXieYi fills it lazily and later calls
	 * read only this copy, so SharedPreferencesUtils.clear does not reset it.
	 */
	public static JSONObject xieyi = new JSONObject();

	public static String getXieYi(Context context) {
		String rule = "";
		try {
			// While the cache is null or empty the stored JSON is parsed and kept; if nothing is
			// stored the cache stays empty and the next call reads preferences again.
			if(xieyi == null || xieyi.isEmpty()){
				String json = String.valueOf(SharedPreferencesUtils.getParam(context, "xieyi", ""));
				if (!Common.isNull(json)) {
					xieyi = JSONObject.parseObject(json);
					rule = xieyi.getString("renlingrule");
				}
			}else{
				rule = xieyi.getString("renlingrule");
			}
		} catch (Exception e) {
		}
		return rule;
	}

	public static String widthdraw;
	public static String bili;
	public static String phone;
	public static String contact;
	public static String moneybili;
	public static String pricebili;

	/**
	 * Builds a fresh share payload on every call with fixed title, text and image, and a link
	 * formed by appending a task query to UrlUtil.base.
	 */
	public static JSONObject getShare() {
		JSONObject object = new JSONObject();
		object.put("title", "校呗校园");
		object.put("text", "想不想成为神秘特工？想不想对你心仪的人在全城表白？校呗，大学生的专属平台，神秘特工-全城召集！发任务，接任务，送祝福，送惊喜，只有你想不到，没有咱做不到的神奇平台！校呗只为让自己的大学生活丰富多彩，充满乐趣！还有不为人知一丝神秘！");
		object.put("url", UrlUtil.base+"action=task&id=1");
		object.put("image", "http://cdn.app.example/logo320.png");
		return object;
	}

	public static String getUserId(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				// A missing "user_id" key makes getString return null, so callers can receive null
				// as well as an empty string.
				value = JSONObject.parseObject(json).getString("user_id");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static void saveShopCarInfo() {

	}

	/**
	 * Returns the same "power" field as getUserState.
	 */
	public static String isSend(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("power");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String isreceivepaper(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("isreceivepaper");
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * With first false, the "schoolname" key written by setShoolID wins when it is non-empty; with
	 * first true, or when that key is empty, the name comes from "school_name" in the stored user
	 * object.
	 */
	public static String getShool(Context context,boolean first) {
		String value = "";
		if(!first){
			// The String default makes getParam call getString, so this cast holds as long as the
			// key was stored as a String.
			value = (String) SharedPreferencesUtils.getParam(context, "schoolname", "");
			if (!Common.isNull(value)) {
				return value;
			}
		}

		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("school_name");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getUserState(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("power");
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Read-modify-write of the stored user object: only "power" changes and the rest is written
	 * back as JSON; with no stored user nothing is written.
	 */
	public static void setUserState(Context context,String power) {
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				JSONObject user = JSONObject.parseObject(json);
				user.put("power", power);
				SharedPreferencesUtils.setParam(context, "userinfo", user.toJSONString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same precedence as getShool, using the "schoolid" key and the "school_id" field.
	 */
	public static String getShoolID(Context context,boolean first) {
		String value = "";
		if(!first){
			value = (String) SharedPreferencesUtils.getParam(context, "schoolid", "");
			if (!Common.isNull(value)) {
				return value;
			}
		}

		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("school_id");
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Stores id and name under separate keys so that getShoolID and getShool with first false
	 * return them ahead of the user object's values.
	 */
	public static void setShoolID(Context context,String id,String name) {
		SharedPreferencesUtils.setParam(context, "schoolid", id);
		SharedPreferencesUtils.setParam(context, "schoolname", name);
	}

	public static String getShareCode(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("mycode");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getIspush(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("ispush");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getUserName(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("nickname");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getRank(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				// Scales the stored fraction to a whole number by truncation, e.g. 0.875 becomes
				// 87.5 and then "87"; an absent "rank" reads as 0 and gives "0".
				value = (int)(JSONObject.parseObject(json).getFloatValue("rank")*100)+"";
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getJifen(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("mypoints");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getYue(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("user_money");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getWidthdraw(Context context) {
		String value = "";
		try {
			// Reads the "config" JSON rather than the user object.
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "config", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("mypoints");
			}
		} catch (Exception e) {
		}
		return value;
	}

	public static String getBili(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "config", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("bili");
			}
		} catch (Exception e) {
		}
		return value;
	}
	
	public static boolean isComplete(Context context) {
		String value = "";
		try {
			String json = String.valueOf(SharedPreferencesUtils.getParam(context, "userinfo", ""));
			if (!Common.isNull(json)) {
				value = JSONObject.parseObject(json).getString("full");
			}
		} catch (Exception e) {
		}
		// Only an exact "100" counts; a missing key, "100.0" or any failure gives false.
		return "100".equals(value);
	}

	/**
	 * Queries external audio rows whose MIME type is audio/mpeg or audio/x-ms-wma and returns one
	 * JSON object per file with an id built from the path, the title and the path.
	 */
	public static JSONArray getAllSongs(Context context) {
		ContentResolver cr = context.getContentResolver();
		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] filterString = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA };
		String filter = MediaStore.Audio.Media.MIME_TYPE + "=? or "
				+ MediaStore.Audio.Media.MIME_TYPE + "=?";
		String[] filterArgs = { "audio/mpeg", "audio/x-ms-wma" };
		// 获得游标对象
		Cursor cursor = cr.query(musicUri, filterString, filter, filterArgs,
				null);
		// 查找所有列表中所有文件
		JSONArray array = new JSONArray();
		if (cursor.moveToFirst()) {
			do {
				JSONObject map = new JSONObject();
				// Column 9 is DATA (the file path) and column 2 is TITLE, by position in the
				// projection array above; reordering that array changes what these indices read.
				String bellId = "m" + cursor.getString(9);
				String bellName = cursor.getString(2);
				String file = cursor.getString(9);
				map.put("bellid", bellId);
				map.put("bellname", bellName);
				map.put("file", file);
				array.add(map);
			} while (cursor.moveToNext());
		}
		// Closed after the loop, so the cursor is also released when no row matched.
		cursor.close();
		return array;
	}
	
	/**
	 * Turns a comma-separated list of day numbers into Chinese weekday names, 1 as Monday through
	 * 7 as Sunday, keeping input order and duplicates; tokens outside 1 to 7, including ones with
	 * spaces, are dropped, so "1,3,9" gives "周一,周三".
	 */
	public static String parseRepeat(String str){
		if(Common.isNull(str))
			return "";
		String[] rs=str.split(",");
		StringBuilder sb =new StringBuilder();
		for(String s:rs){
			if("1".equals(s)){
				sb.append("周一");
				sb.append(",");
			}else if("2".equals(s)){
				sb.append("周二");
				sb.append(",");
			}else if("3".equals(s)){
				sb.append("周三");
				sb.append(",");
			}else if("4".equals(s)){
				sb.append("周四");
				sb.append(",");
			}else if("5".equals(s)){
				sb.append("周五");
				sb.append(",");
			}else if("6".equals(s)){
				sb.append("周六");
				sb.append(",");
			}else if("7".equals(s)){
				sb.append("周日");
				sb.append(",");
			}
		}
		String res=sb.toString();
		// Removes the separator added after the last kept name; if nothing matched the result
		// stays empty.
		if(res.endsWith(","))
			res=res.substring(0,res.length()-1);
		return res;
	}
	/*****
	 * Android 7.0 及以上，将 popupWindow 的高度设为锚点 View 底部到屏幕底部的距离后再弹出
	 */
	public static void showAsDropDown(PopupWindow popup, View v, int xoff, int yoff){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect rect = new Rect();
			v.getGlobalVisibleRect(rect);
			// For a 1920-pixel-tall display and an anchor whose visible bottom is at 400, the
			// popup gets height 1520.
			int h = v.getResources().getDisplayMetrics().heightPixels - rect.bottom;//距离设备底部的真实距离
			popup.setHeight(h);//强制覆写popupWindow的高度
		}
		popup.showAsDropDown(v, xoff, yoff);
	}

	/*******
	 * 刷新MediaProvider
	 * @param path
	 * @param ctx
	 */
	public static  void updateMedia(String path, final Context ctx){
		// From API 19 the file is scanned first and the broadcast carries the content Uri the
		// scanner returns, sent from the scan callback (hence ctx is final); older versions
		// broadcast a media-mounted intent for the file Uri instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaScannerConnection.scanFile(ctx, new String[]{path}, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(uri);
							ctx.sendBroadcast(intent);
						}
					});
		} else {
			ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
		}
	}
	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel, half of the default ARGB_8888, and has no alpha, so
		// transparent areas of the resource are not kept.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null when the resource cannot be decoded.
		return BitmapFactory.decodeStream(is,null,opt);
	}
}

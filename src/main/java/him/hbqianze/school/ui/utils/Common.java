/*
 * Static helpers used across the screens: regular-expression input checks, JSON list lookups, one
 * shared loading dialog, hint dialogs and toasts, ShareSDK sharing, settings and fullscreen
 * shortcuts, a password toggle and saving a bitmap to external storage. Besides the two shared
 * date formats, the only state kept between calls is the loading dialog, which showLoading sets
 * and cancelLoading clears.
 */
package him.hbqianze.school.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import him.hbqianze.school.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Static helpers shared by the screens: input checks, hint and loading dialogs, share, date
 * formats and lookups in JSONArray lists.
 */
public class Common {

    /**
     * 任务时间格式，例如 2019-07-05 09:30
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 带秒的时间格式，例如 2019-07-05 10:00:00
     */
    public static SimpleDateFormat simpleDateFormats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static ZLoadingDialog loadingDialog;

    /**
     * Tells a list's own adapter that rows were appended. A list with header or footer views
     * hands out a wrapper around it, so the adapter inside is the one told.
     */
    public static void notifyRows(AbsListView view) {
        Adapter adapter = view.getAdapter();
        // Headers or footers make getAdapter return a wrapper; the cast below needs the inner
        // adapter to be a BaseAdapter.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String s) {
        // Pattern.matches needs the whole string to match, so "13" followed by nine digits passes,
        // while a number starting "12" or having only 10 digits fails; a null input throws.
        return Pattern.matches("^1[3-9]\\d{9}$", s);
    }

    /**
     * 密码：6-20位大小写字母或数字
     */
    public static boolean checkPwd(String s) {
        // Exactly 6 to 20 ASCII letters or digits: "abc123" passes, "abc12" and "abc_123" fail.
        return Pattern.matches("^[a-zA-Z0-9]{6,20}$", s);
    }

    public static boolean isNumeric(String s) {
        // One or more ASCII digits, so "" and "-5" fail.
        return Pattern.matches("^[0-9]+$", s);
    }

    /**
     * 只含字母和数字（地区编码），不含汉字
     */
    public static boolean isEN(String s) {
        // An empty string fails, because + needs at least one character.
        return Pattern.matches("^[a-zA-Z0-9]+$", s);
    }

    /**
     * 去掉单位，例如 "2019年" 得到 "2019"
     */
    public static String getNumber(String s) {
        // Keeps every digit wherever it stands, so "3楼5号" gives "35" and text without digits gives
        // "".
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * 当前时间的一项：1年 2月 3日 4时 5分
     */
    public static String getTime(int type) {
        Calendar calendar = Calendar.getInstance();
        switch (type) {
            case 1:
                return calendar.get(Calendar.YEAR) + "";
            case 2:
                // Calendar months start at 0, hence the +1: July gives "7". Values are not padded,
                // so 09:05 gives "9" for the hour and "5" for the minute.
                return (calendar.get(Calendar.MONTH) + 1) + "";
            case 3:
                return calendar.get(Calendar.DAY_OF_MONTH) + "";
            case 4:
                return calendar.get(Calendar.HOUR_OF_DAY) + "";
            case 5:
                return calendar.get(Calendar.MINUTE) + "";
        }
        return "";
    }

    public static List<String> getList(JSONArray arr, String key) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.getJSONObject(i).getString(key));
        }
        return list;
    }

    public static List<String> getList(JSONArray arr, String key1, String key2, String key3) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            // Joins the three values with single spaces, e.g. values "A", "B" and "C" become "A B
            // C".
            list.add(obj.getString(key1) + " " + obj.getString(key2) + " " + obj.getString(key3));
        }
        return list;
    }

    public static JSONObject getNameToValue(JSONArray arr, String nameKey, String name) {
        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            // The first row whose value equals name wins, so duplicates after it are never seen;
            // name itself must not be null.
            if (name.equals(obj.getString(nameKey))) {
                return obj;
            }
        }
        return null;
    }

    public static String getNameToValue(JSONArray arr, String nameKey, String name, String valueKey) {
        JSONObject obj = getNameToValue(arr, nameKey, name);
        // No matching row gives null without reaching valueKey.
        if (obj == null) {
            return null;
        }
        return obj.getString(valueKey);
    }

    public static void showHintDialog(Context ctx, String msg) {
        // Fixed title 提示 and a single 确定 button that only dismisses; the message is the only
        // variable part.
        new AlertDialog.Builder(ctx)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showLoading(Context ctx) {
        // Each call builds a new dialog and overwrites the field, so calls need to pair with
        // cancelLoading: a second showLoading leaves the first dialog without a reference here.
        loadingDialog = new ZLoadingDialog(ctx);
        loadingDialog.setLoadingBuilder(Z_TYPE.STAR_LOADING).setLoadingColor(ctx.getResources().getColor(R.color.main)).setHintText("Loading...").setHintTextSize(14).setHintTextColor(Color.GRAY).setDurationTime(0.5).show();
    }

    public static void cancelLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second cancelLoading do nothing.
            loadingDialog = null;
        }
    }

    public static void showNoNetwork(Context ctx) {
        Toast.makeText(ctx, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
    }

    /**
     * share 含 title、text、url、image
     */
    public static void showShare(Context ctx, String platformName, JSONObject share, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Shared as a web page: "url" serves as both the title link and the page link, and "image"
        // as the picture url.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(share.getString("title"));
        sp.setText(share.getString("text"));
        sp.setTitleUrl(share.getString("url"));
        sp.setUrl(share.getString("url"));
        sp.setImageUrl(share.getString("image"));
        Platform platform = ShareSDK.getPlatform(platformName);
        // The outcome of the share reaches the caller only through this listener.
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    /**
     * 打开本应用的设置页（权限被拒绝时）
     */
    public static void toSelfSetting(Activity a) {
        // The "package:" uri selects this app's own details page in the system settings.
        Uri packageURI = Uri.parse("package:" + a.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(intent);
    }

    /**
     * 全屏，在 super.onCreate 之前调用
     */
    public static void FullScreen(Activity a) {
        // Flag and mask are the same value, so only FLAG_FULLSCREEN is turned on and no other
        // window flag changes.
        a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 显示/隐藏密码
     */
    public static void showOrHidePwd(EditText e) {
        // The current transformation tells the state: masked text becomes plain, anything else
        // becomes masked.
        if (e.getTransformationMethod() instanceof PasswordTransformationMethod) {
            e.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            e.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the text after the switch.
        e.setSelection(e.getText().length());
    }

    /**
     * 保存图片到相册
     */
    public static void saveBitmap(Bitmap b, Context c) {
        // Pictures go into a "school" folder at the root of external storage; mkdirs leaves an
        // existing folder as it is.
        File dir = new File(getSDPath(), "school");
        dir.mkdirs();
        // The current time in milliseconds names the file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The media-scanner broadcast lets the gallery list the new file.
            c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(c, "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure, from opening the file to sending the broadcast, ends in the 保存失败 toast
            // instead of the path.
            e.printStackTrace();
            Toast.makeText(c, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}

/*
 * Holds the WeChat Pay API key, app ID and merchant ID as mutable static strings.
 */
package him.hbqianze.school.ui.wxpay;

/**
 * 微信支付相关成员
 */

public class Constants {
    public static String API_KEY = "YOUR_API_KEY"; //API密钥
    public static String APP_ID = "YOUR_APP_ID";
    public static String MCH_ID = "YOUR_MCH_ID";
}

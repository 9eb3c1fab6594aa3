/*
 * A second table of server addresses, built the same way as UrlUtil but from its own copy of the
 * roots. The endpoints are grouped by script: tasks on renwu.php, shop and addresses on goods.php,
 * events and funds on active.php, news on campus.php, quizzes on answer.php, account and orders on
 * userinfo.php, recruiting on recruit.php, and code and payment actions on chengxu.php.
 */
package him.hbqianze.school.ui.http;

public class UrlUtil2 {
    /**
     * These roots are separate fields from UrlUtil's. Changing the roots in one class leaves the
     * endpoints of the other on the old value.
     */
    public static String base = "http://www.campus-app.example/m/share.php?";
    public static String baseUrl = "http://www.campus-app.example/m/";
    public static String imageUrl = "http://www.campus-app.example/";
    /**
     * A different string from UrlUtil.chuzhi, so MyhttpUtil.post does not wrap its reply as plain
     * text. A reply from this endpoint must be a JSON object to reach the callback.
     */
    public static String chuzhi = UrlUtil2.baseUrl + "chengxu.php?action=getcodexin";


    /**
     * Static fields initialize in the order they are written, so this works only because baseUrl
     * is declared above it. Moved above baseUrl, the value would start with "null", as in
     * "nullrenwu.php?action=tasklist".
     */
    public static String tasklist=UrlUtil2.baseUrl+"renwu.php?action=tasklist";
     public static String jimidu=baseUrl+"renwu.php?action=jimidu";
     public static String userlevel=baseUrl+"renwu.php?action=userlevel";




    /**
     * Every endpoint from here on reads baseUrl once, at class initialization, and keeps that
     * value even if baseUrl is reassigned later.
     */
    public static String goodindex = baseUrl + "goods.php?action=index";

    public static String address = baseUrl + "goods.php?action=address";

    public static String addressadd = baseUrl + "goods.php?action=addressadd";

    public static String addressedit = baseUrl + "goods.php?action=addressedit";

    public static String addressdel = baseUrl + "goods.php?action=addressdel";

    public static String goodseva = baseUrl + "goods.php?action=goodseva";

    public static String evagoods = baseUrl + "goods.php?action=evagoods";

    public static String couponlist = baseUrl + "goods.php?action=couponlist";

    public static String buycoupon = baseUrl + "goods.php?action=buycoupon";

    public static String couponinfo = baseUrl + "goods.php?action=couponinfo";

    public static String goodsinfo = baseUrl + "goods.php?action=goodsinfo";

    public static String buygoods = baseUrl + "goods.php?action=buygoods";

    public static String jijinlist = baseUrl + "active.php?action=jijinlist";

    public static String jijininfo = baseUrl + "active.php?action=jijininfo";

    /**
     * Uses the same action name as UrlUtil.banner but on active.php. goodbanner, taskbanner and
     * renwubanner below are further, separate banner endpoints.
     */
    public static String activeBanner = baseUrl + "active.php?action=banner";

    public static String activeindex = baseUrl + "active.php?action=index";

    public static String activeinfo = baseUrl + "active.php?action=activeinfo";

    public static String activeenter = baseUrl + "active.php?action=enter";

    public static String newsindex = baseUrl + "campus.php?action=index";

    public static String newsinfo = baseUrl + "campus.php?action=info";

    public static String newsshare = baseUrl + "campus.php?action=fenxiang";

    public static String newscollect = baseUrl + "campus.php?action=collect";

    public static String answerinfo = baseUrl + "answer.php?action=info";

    public static String answerlist = baseUrl + "answer.php?action=answerlist";

    public static String answer = baseUrl + "answer.php?action=answer";

    public static String ranklist = baseUrl + "answer.php?action=ranklist";

    public static String mymoney = baseUrl + "userinfo.php?action=mymoney";

    public static String withdraw = baseUrl + "userinfo.php?action=withdraw";

    public static String withdrawlist = baseUrl + "userinfo.php?action=withdrawlist";

    public static String myrecruitlist = baseUrl + "userinfo.php?action=myrecruitlist";

    public static String recruitdown = baseUrl + "userinfo.php?action=recruitdown";

    public static String goodscollect = baseUrl + "userinfo.php?action=goodscollect";

    public static String campuscollect = baseUrl + "userinfo.php?action=campuscollect";

    public static String collectdelete = baseUrl + "userinfo.php?action=collectdelete";

    public static String myorder = baseUrl + "userinfo.php?action=myorder";

    public static String orderdel = baseUrl + "userinfo.php?action=orderdel";



    public static String orderinfo = baseUrl + "userinfo.php?action=orderinfo";

    /**
     * This is on goods.php, while goodscollect above is on userinfo.php. They are different
     * endpoints despite the similar names.
     */
    public static String collectgoods = baseUrl + "goods.php?action=collectgoods";

    public static String aftersale = baseUrl + "userinfo.php?action=aftersale";

    public static String confirm = baseUrl + "userinfo.php?action=confirm";

    public static String myanswer = baseUrl + "userinfo.php?action=myanswer";

    public static String myanswerinfo = baseUrl + "userinfo.php?action=myanswerinfo";

    public static String config = baseUrl + "userinfo.php?action=config";

    public static String goodbanner = baseUrl + "goods.php?action=banner";

    public static String taskbanner = baseUrl + "renwu.php?action=task_banner";

    public static String recruitlist = baseUrl + "recruit.php?action=recruitlist";

    /**
     * Points at recruit.php, not renwu.php; taskbanner is the banner on renwu.php.
     */
    public static String renwubanner = baseUrl + "recruit.php?action=banner";

    public static String delnews = baseUrl+"user.php?action=delnews";

    /**
     * Shares chengxu.php with chuzhi and getcodexinpay; the three differ only in the action value.
     */
    public static String getcodexinispay = baseUrl+ "chengxu.php?action=getcodexinispay";

    public static String getcodexinpay = baseUrl+"chengxu.php?action=getcodexinpay";

    public static String buygoodsxin = baseUrl+"goods.php?action=buygoodsxin";

    public static String lookanswer = baseUrl+"answer.php?action=lookanswer";







}

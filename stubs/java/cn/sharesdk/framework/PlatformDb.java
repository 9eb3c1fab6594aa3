// Stand-in for ShareSDK's PlatformDb: the account data a platform keeps after sign-in. The
// stand-in signs nobody in, so it stays empty until removeAccount clears it again.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    String getToken() {
        return values.get("token");
    }

    void removeAccount() {
        values.clear();
    }
}

package sdk.zhaosy.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the third-party game SDK (its sign-in and billing are not rebuilt here). Login gives
 * a new guest user id; role reports come back with the values given; payment answers unpaid.
 */
public class zhaosySDK {

    public interface ISDKInit {
        void onInit(zhaosySDK sdk);
    }

    public interface ISDKLogin {
        void onSDK(String uuid, String sign);
    }

    public interface ISDKUpRole {
        void onUpRole(String data);
    }

    public interface ISDKPay {
        void onPay(int status);
    }

    private static final String TAG = "zhaosySDK";

    /**
     * What payment answers: unpaid. 100 is paid; only a test sets it.
     */
    public static int payStatus = 0;

    private final Activity activity;

    private zhaosySDK(Activity activity) {
        this.activity = activity;
    }

    public static void Init(Activity activity, ISDKInit callback) {
        callback.onInit(new zhaosySDK(activity));
    }

    public void login(ISDKLogin callback) {
        String uuid = "guest" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L);
        callback.onSDK(uuid, UUID.nameUUIDFromBytes(uuid.getBytes()).toString());
    }

    public void upRole(String roleid, String rolename, int serverid, String servername, int action,
            int rolelevel, int viplevel, String power, String remark, ISDKUpRole callback) {
        try {
            callback.onUpRole(new JSONObject().put("roleid", roleid).put("rolename", rolename)
                    .put("serverid", serverid).put("servername", servername).put("action", action)
                    .put("rolelevel", rolelevel).put("viplevel", viplevel).put("power", power)
                    .put("remark", remark).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void pay(int amount, String serverid, String roleid, String rolename, String productid,
            String ordernum, ISDKPay callback) {
        Log.d(TAG, "pay " + amount + " for " + ordernum + " of " + roleid + " on " + activity);
        callback.onPay(payStatus);
    }
}

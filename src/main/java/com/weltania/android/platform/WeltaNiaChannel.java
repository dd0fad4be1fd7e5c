/*
 * Base of the channels: onStart stores the game's activity, params and listener, sets the core
 * context, registers the lifecycle, then calls the subclass's onProtocol. A subclass calls
 * onProtocolEnd(true) to go on to onInit and reports outcomes through the result hooks here, which
 * hand them straight to the game's listener. Those hooks throw NullPointerException before
 * onStart, as the listener is still null.
 */
package com.weltania.android.platform;

import android.app.Activity;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.WeltaNiaListener;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The base of every channel. The game calls {@link #onStart} once, then the public hooks; each
 * result goes back to the game through its {@link WeltaNiaListener}.
 */
public abstract class WeltaNiaChannel {

    /**
     * Static, so all channels in the process share one client and its connection pool.
     */
    private static final OkHttpClient okHttp = new OkHttpClient();

    protected Activity activity;
    private Map<String, String> params;
    private WeltaNiaListener listener;
    private String sdkName;
    private String sdkCode;

    /**
     * Lets the core know the game's context and activity, then begins the protocol step.
     */
    public void onStart(Activity activity, Map<String, String> params, WeltaNiaListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        // Set before onProtocol so the subclass and helpers reading WeltaNiaCore have a context
        // during protocol and init.
        WeltaNiaCore.setContext(activity);
        BRLifecycle.register(activity);
        onProtocol();
    }

    public Activity getActivity() {
        return activity;
    }

    public void addOnLifecycleListener(BRLifecycleListener listener) {
        BRLifecycle.addListener(listener);
    }

    public void setSdkCode(String name, String code) {
        sdkName = name;
        sdkCode = code;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkCode() {
        return sdkCode;
    }

    public abstract void onProtocol();

    /**
     * With agree false nothing follows, so the game hears no init result at all.
     */
    public void onProtocolEnd(boolean agree) {
        if (agree) {
            onInit(new WeltaNiaState());
        }
    }

    public abstract void onInit(WeltaNiaState mode);

    public abstract void onLogin(boolean icon);

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    public abstract void onPayment(WeltaNiaPay order);

    public abstract void onLogout(WeltaNiaState state);

    public abstract void onFloating(boolean value);

    public void onExit() {
        listener.onExit();
    }

    public void onInitSuccess() {
        listener.onInitSuccess();
    }

    public void onLoginSuccess(String uid) {
        listener.onLoginSuccess(uid);
    }

    public void onLoginFailure(Throwable cause) {
        listener.onLoginFailure(cause);
    }

    public void onUpRoleSuccess() {
        listener.onUpRoleSuccess();
    }

    public void onPaymentSuccess() {
        listener.onPaymentSuccess();
    }

    public void onPaymentFailure(String msg) {
        listener.onPaymentFailure(msg);
    }

    public void onLogoutSuccess() {
        listener.onLogoutSuccess();
    }

    /**
     * The game's value for key, or def when it has none or an empty one.
     */
    public String getParams(String key, String def) {
        // Before onStart params is null and def comes back; with CheckUrl mapped to "" the call
        // getParams("CheckUrl", d) also returns d.
        return fmtNull(params == null ? null : params.get(key), def);
    }

    public OkHttpClient getOkHttp() {
        return okHttp;
    }

    /**
     * null becomes ""; any other value, empty included, is returned as is.
     */
    protected String fmtNull(String s) {
        return s == null ? "" : s;
    }

    protected String fmtNull(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }
}

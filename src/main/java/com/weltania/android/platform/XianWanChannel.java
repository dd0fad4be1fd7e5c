/*
 * Connects the platform channel base class to the zhaosySDK library. onInit reads the AppId and
 * AppKey params and starts the SDK. The SDK's init callback stores the SDK object, reports init
 * success and opens the splash activity. Login, role updates and payments all go through that
 * stored object, so they need the init callback to have run first. After the SDK login returns a
 * user id, checkLogin checks it with an HTTP form post and reports the result to the base class.
 * Activity lifecycle events, registered in the constructor, are only logged.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

import sdk.zhaosy.sdk.zhaosySDK;

public class XianWanChannel extends WeltaNiaChannel implements
		BRLifecycleListener {

	final static String TAG = "闲玩";
	final static String FLAG = "brxw";

	/**
	 * Static, so the splash opens at most once per process even if several channel objects are
	 * created or init succeeds again.
	 */
	private static boolean startSplash;

	public XianWanChannel() {
		// Registers this object for the activity lifecycle callbacks at the end of the class; each
		// of them only logs.
		addOnLifecycleListener(this);
		BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
	}

	@Override
	public void setSdkCode(String name, String code) {
		// The passed name and code are ignored; the base class always gets FLAG and the fixed
		// "brxw_sdk" code.
		super.setSdkCode(FLAG, "brxw_sdk");
	}

	@Override
	public void onProtocol() {
		// No protocol screen is shown; the protocol step is reported as accepted at once.
		super.onProtocolEnd(true);
	}

	/**
	 * Stays null until the SDK init callback assigns it; onLogin, onUpRole and onPayment
	 * dereference it.
	 */
	private zhaosySDK sdkInstance;
	private String appid;
	private String appkey;

	@Override
	public void onInit(WeltaNiaState mode) {
		BRLogger.d("onInit...start...");
		appid = getParams("AppId", "");
		appkey = getParams("AppKey", "");
		// appid and appkey are set before Init is called, so they are ready for checkLogin when
		// the callback runs later.
		zhaosySDK.Init(activity, new zhaosySDK.ISDKInit() {
			@Override
			public void onInit(zhaosySDK sdk) {
				BRLogger.d("%s", sdk);
				sdkInstance = sdk;
				XianWanChannel.super.onInitSuccess();
				startSplash();
			}
		});
		BRLogger.d("onInit....end....");
	}

	public void startSplash() {
		// The flag is set only after startActivity returns, so a call that throws before that does
		// not block a later attempt.
		if (!startSplash) {
			Intent intent = new Intent(getActivity(),
					MySplashActivity.class);
			getActivity().startActivity(intent);
			startSplash = true;
		}
	}

	@Override
	public void onLogin(boolean icon) {
		BRLogger.d("onLogin...start...%s", String.valueOf(icon));
		// The uuid from the SDK is passed to checkLogin; login success is reported only after the
		// server accepts it.
		sdkInstance.login(new zhaosySDK.ISDKLogin() {
			@Override
			public void onSDK(String uuid, String sign) {
				BRLogger.d("%s %s", uuid, sign);
				checkLogin(uuid, sign);
			}
		});
		BRLogger.d("onLogin....end....");
	}

	public void checkLogin(String uuid, String sign) {
		// The sign is the MD5 of the query string
		// "format=json&game_id=<appid>&user_id=<uuid>&key=<appkey>". The key goes into the hash
		// only and is not sent as a form field.
		String code = BRUtils
				.getLongMd5("format=json&game_id=" + appid + "&user_id=" + uuid
						+ "&key=" + appkey);
		// enqueue runs the request asynchronously, so the success and failure calls to the base
		// class arrive on an OkHttp callback thread.
		getOkHttp()
				.newCall(
						new Request.Builder()
								.url(getParams("CheckUrl", "https://api.sy12306.com/oauth/check_mgmem_login"))
								.post(new FormBody.Builder()
										.add("format", "json")
										.add("game_id", appid)
										.add("user_id", uuid)
										.add("sign", code)
										.build()).build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						BRLogger.w(e);
						XianWanChannel.super.onLoginFailure(e);
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						try {
							JSONObject res = new JSONObject(response.body()
									.string());
							BRLogger.d("%s", res.toString());
							// The code field is compared as a string. A missing code or msg field
							// makes getString throw, and that also ends in onLoginFailure through
							// the catch below.
							if ("200".equals(res.getString("code"))) {
								XianWanChannel.super.onLoginSuccess(uuid);
							} else {
								// Throwing a non-200 msg sends it to the same catch block, so
								// every rejected or unreadable response becomes one login failure.
								throw new RuntimeException(res.getString("msg"));
							}
						} catch (Throwable e) {
							BRLogger.w(e);
							XianWanChannel.super.onLoginFailure(e);
						}
					}
				});	
	}

	@Override
	public void onUpRole(WeltaNiaState state, WeltaNiaRole user) {
		BRLogger.d("onUpRole...start...%s", BRJson.toJson(user));
		String roleid = fmtNull(user.getRoleId());
		String rolename = fmtNull(user.getRoleName());
		int serverid = BRUtils.fmtInt(user.getServerId());
		String servername = fmtNull(user.getServerName());
		int action;
		// Maps the role event to the SDK action number: online is 1, create is 2, offline is 4,
		// and any other event is 3.
		if (user.getRoleEvent() == WeltaNiaRole.Event.online)
			action = 1; // 上线
		else if (user.getRoleEvent() == WeltaNiaRole.Event.create)
			action = 2;
		else if (user.getRoleEvent() == WeltaNiaRole.Event.offline)
			action = 4;
		else
			action = 3;
		int rolelevel = BRUtils.fmtInt(user.getRoleLevel());
		int viplevel = BRUtils.fmtInt(user.getVipLevel());
		// A null power is sent as "0", and remark is always empty.
		String power = fmtNull(user.getRolePower(), "0");
		String remark = "";
		sdkInstance.upRole(roleid, rolename, serverid, servername, action,
				rolelevel, viplevel, power, remark, new zhaosySDK.ISDKUpRole() {
					@Override
					public void onUpRole(String data) {
						BRLogger.d("%s", data);
						XianWanChannel.super.onUpRoleSuccess();
					}
				});
		BRLogger.d("onUpRole....end....");
	}

	@Override
	public void onPayment(WeltaNiaPay order) {
		BRLogger.d("onPayment...start...%s", BRJson.toJson(order));
		// Integer division, so the price is assumed to be in hundredths of the SDK unit: 600
		// becomes 6, 650 also becomes 6, and 99 becomes 0.
		int amount = BRUtils.fmtInt(order.getProductPrice()) / 100;
		sdkInstance.pay(amount, fmtNull(order.getServerId(), "0"),
				fmtNull(order.getRoleId()), fmtNull(order.getRoleName()),
				fmtNull(order.getProductId()), fmtNull(order.getOrderNum()),
				new zhaosySDK.ISDKPay() {
					@Override
					public void onPay(int status) {
						BRLogger.d("%d", status);
						// Only status 100 counts as paid; any other status reports failure with an
						// empty message.
						if (status == 100) {
							XianWanChannel.super.onPaymentSuccess();
						} else {
							XianWanChannel.super.onPaymentFailure("");
						}
					}
				});
		BRLogger.d("onPayment....end....");
	}

	@Override
	public void onLogout(WeltaNiaState token) {
		BRLogger.d("onLogout...start...");
		// Reports logout success at once, without calling the SDK.
		onLogoutSuccess();
		BRLogger.d("onLogout....end....");
	}

	@Override
	public void onExit() {
		BRLogger.d("onExit...start...");
		// Exit handling is left entirely to the base class; the calls around it only log.
		super.onExit();
		BRLogger.d("onExit....end....");
	}

	@Override
	public void onFloating(boolean value) {
		BRLogger.d("onFloating...start...%s", String.valueOf(value));
	}

	@Override
	public void onActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		BRLogger.d("onActivityStarted...start...%s", activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		BRLogger.d("onActivityResumed...start...%s", activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		BRLogger.d("onActivityPaused...start...%s", activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		BRLogger.d("onActivityStopped...start...%s", activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
		BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		BRLogger.d("onActivityDestroyed...start...%s", activity);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
	}

	@Override
	public void onConfiguration(Configuration newConfig) {
		BRLogger.d("onConfiguration...start...%s", newConfig);
	}
}

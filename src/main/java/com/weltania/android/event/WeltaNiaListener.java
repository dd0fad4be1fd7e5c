package com.weltania.android.event;

/**
 * The game's side: every result of a channel comes back here.
 */
public interface WeltaNiaListener {

    void onInitSuccess();

    void onLoginSuccess(String uid);

    void onLoginFailure(Throwable cause);

    void onUpRoleSuccess();

    void onPaymentSuccess();

    void onPaymentFailure(String msg);

    void onLogoutSuccess();

    void onExit();
}

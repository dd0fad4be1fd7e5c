/*
 * Records each channel result as a short line in a queue, so a test reads them in arrival order,
 * one per next call, with a ten-second limit. A wrong line fails at the assertion comparing it; a
 * missing one fails inside next.
 */
package com.weltania.android;

import static org.junit.Assert.assertNotNull;

import com.weltania.android.event.WeltaNiaListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's listener in the tests: each result as a line, in the order heard.
 */
public class GameListener implements WeltaNiaListener {

    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    public String next() throws InterruptedException {
        // Null after ten quiet seconds, which assertNotNull turns into a test failure.
        String result = heard.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result came back", result);
        return result;
    }

    @Override public void onInitSuccess() { heard.add("init"); }
    @Override public void onLoginSuccess(String uid) { heard.add("login " + uid); }
    /**
     * Embeds cause's toString, so tests can match class and message, e.g.
     * java.lang.RuntimeException: sign error.
     */
    @Override public void onLoginFailure(Throwable cause) { heard.add("login failure " + cause); }
    @Override public void onUpRoleSuccess() { heard.add("role"); }
    @Override public void onPaymentSuccess() { heard.add("paid"); }
    @Override public void onPaymentFailure(String msg) { heard.add("payment failure " + msg); }
    @Override public void onLogoutSuccess() { heard.add("logout"); }
    @Override public void onExit() { heard.add("exit"); }
}

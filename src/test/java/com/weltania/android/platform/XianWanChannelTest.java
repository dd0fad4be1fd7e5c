/*
 * Tests XianWanChannel from the game's side: each test starts a fresh channel against a
 * CheckLoginServer, reads results from a GameListener, and checks SDK calls through the WELTANIA
 * and zhaosySDK log lines. Static state that outlives a channel, the splash flag and
 * zhaosySDK.payStatus, is reset around every test.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.weltania.android.GameListener;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.BRLifecycle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import sdk.zhaosy.sdk.zhaosySDK;
import sdk.zhaosy.server.CheckLoginServer;

@RunWith(RobolectricTestRunner.class)
public class XianWanChannelTest {

    private CheckLoginServer server;
    private Activity game;
    private GameListener listener;
    private XianWanChannel channel;

    @Before
    public void setUp() throws Exception {
        // The splash starts once per process; every test here is a fresh start of the game.
        Field startSplash = XianWanChannel.class.getDeclaredField("startSplash");
        startSplash.setAccessible(true);
        startSplash.set(null, false);
        server = new CheckLoginServer("1001", "key-1001");
        channel = start("key-1001", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // payStatus is static and the payment test changes it, so later tests start at 0.
        zhaosySDK.payStatus = 0;
    }

    /** As the game starts it: init success is the first result it hears. */
    private XianWanChannel start(String appKey, String checkUrl) throws InterruptedException {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new GameListener();
        XianWanChannel started = new XianWanChannel();
        started.setSdkCode("game", "game_sdk");
        started.onStart(game, Map.of("AppId", "1001", "AppKey", appKey, "CheckUrl", checkUrl), listener);
        // Fails the start unless init success is the very first result heard.
        assertEquals("init", listener.next());
        return started;
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void initRegistersTheChannelAndStartsTheSplashOnce() {
        // start passed game and game_sdk, so these show the channel sets its own name and code
        // during start.
        assertEquals("brxw", channel.getSdkName());
        assertEquals("brxw_sdk", channel.getSdkCode());
        Intent splash = shadowOf(game).getNextStartedActivity();
        assertEquals(MySplashActivity.class.getName(), splash.getComponent().getClassName());
        // A second init in the same process must not launch the splash again.
        channel.onInit(new WeltaNiaState());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void splashFinishesWhenItStops() {
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginIsCheckedByTheServer() throws Exception {
        channel.onLogin(false);
        assertTrue(listener.next().matches("login guest\\d+"));

        // A channel started with a key the server does not share fails login with the server's
        // sign error.
        start("wrong-key", server.getUrl()).onLogin(false);
        assertEquals("login failure java.lang.RuntimeException: sign error", listener.next());
    }

    @Test
    public void loginFailsOnABadReplyOrNoConnection() throws Exception {
        // Changing the path gives a reply that is not the expected JSON; the same channel then
        // meets a stopped server and fails to connect.
        XianWanChannel badUrl = start("key-1001", server.getUrl().replace("oauth", "none"));
        badUrl.onLogin(false);
        assertTrue(listener.next().startsWith("login failure org.json.JSONException"));

        server.stop();
        badUrl.onLogin(false);
        assertTrue(listener.next().startsWith("login failure java.net.ConnectException"));
    }

    @Test
    public void roleEventsReachTheSdkAsActions() throws Exception {
        WeltaNiaRole role = new WeltaNiaRole();
        role.setServerId("7");
        role.setRoleLevel("high");
        for (WeltaNiaRole.Event event : WeltaNiaRole.Event.values()) {
            role.setRoleEvent(event);
            channel.onUpRole(new WeltaNiaState(), role);
            assertEquals("role", listener.next());
        }
        // Keeps the WELTANIA lines holding an action key, the role data handed to the SDK, parsed
        // as JSON.
        List<JSONObject> data = log("WELTANIA").stream().filter(msg -> msg.contains("\"action\""))
                .map(msg -> { try { return new JSONObject(msg); } catch (Exception e) { throw new AssertionError(e); } })
                .collect(Collectors.toList());
        // One action per event, in Event order: online 1, create 2, offline 4, upgrade 3.
        assertEquals(List.of(1, 2, 4, 3), data.stream().map(json -> json.optInt("action")).collect(Collectors.toList()));
        JSONObject last = data.get(3);
        // "7" arrives as 7, "high" as 0, and the unset power as "0".
        assertEquals(7, last.getInt("serverid"));
        assertEquals(0, last.getInt("rolelevel"));
        assertEquals("0", last.getString("power"));
    }

    @Test
    public void paymentFailsUntilTheBillingAnswersPaid() throws Exception {
        WeltaNiaPay order = new WeltaNiaPay();
        order.setProductPrice("990");
        order.setOrderNum("A1");
        channel.onPayment(order);
        // With payStatus 0 the failure message is empty, so the line ends after the space.
        assertEquals("payment failure ", listener.next());
        // 990 cents reach the SDK as 9, the whole units with the cents dropped.
        assertTrue(log("zhaosySDK").get(0).startsWith("pay 9 for A1"));

        zhaosySDK.payStatus = 100;
        channel.onPayment(order);
        assertEquals("paid", listener.next());
    }

    @Test
    public void logoutAndExitReachTheGame() throws Exception {
        channel.onLogout(new WeltaNiaState());
        assertEquals("logout", listener.next());
        channel.onExit();
        assertEquals("exit", listener.next());
    }

    @Test
    public void floatingRequestOnlyLogs() {
        // An unchanged window count shows onFloating adds no view.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        channel.onFloating(true);
        assertTrue(log("WELTANIA").contains("onFloating...start...true"));
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
    }

    @Test
    public void lifecycleReachesTheChannel() {
        // Calling the singleton directly proves the channel added itself as a listener during
        // start; RESULT_OK logs as -1.
        BRLifecycle.getInstance().onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(log("WELTANIA").contains("onActivityResult...start...7...-1...null"));

        // Resuming a second activity makes it BRLifecycle's top activity and is passed on to the
        // channel.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(other, BRLifecycle.getTopActivity());
        assertTrue(log("WELTANIA").contains("onActivityResumed...start..." + other));
    }
}

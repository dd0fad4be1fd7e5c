/*
 * Drives one XianWanChannel through a whole session as a game would, inside a Robolectric activity
 * and against a CheckLoginServer keyed like the channel. After each channel call, await takes
 * exactly one result from the queue that the listener fills, so the steps stay in order and a
 * missing result stops the run. Between init and login it runs the splash the channel launched,
 * and after payment it shows the floating ball itself.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.WeltaNiaListener;
import com.weltania.android.platform.MySplashActivity;
import com.weltania.android.platform.XianWanChannel;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.utils.BRJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.zhaosy.server.CheckLoginServer;

/**
 * The game's part, under Robolectric as the Android host: it starts the channel and plays each
 * job once, printing every result that comes back. Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Filled by heard and drained one item per await; a blocking queue lets await wait for a
     * result that is added later or from another thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private void heard(String result) {
        System.out.println("GAME <- " + result);
        results.add(result);
    }

    /** Waits for the next result of step; ends the game with an error when none comes. */
    private void await(String step) throws InterruptedException {
        // poll gives null only after ten seconds with nothing queued; the text is not checked, so
        // a failure result also lets the step pass.
        if (results.poll(10, TimeUnit.SECONDS) == null) {
            throw new IllegalStateException("no result came back for " + step);
        }
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        // Its AppId and key match those passed below; the tests show a key mismatch makes login
        // fail with sign error.
        CheckLoginServer checkServer = new CheckLoginServer("1001", "example-key");
        try {
            ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
            XianWanChannel channel = new XianWanChannel();
            channel.setSdkCode("example", "example_sdk");
            // Printed before onStart, so the game's own pair shows; the tests show the channel
            // sets its own name and code once started.
            System.out.println("GAME: channel registered as " + channel.getSdkName() + " / " + channel.getSdkCode());
            channel.onStart(game.get(), Map.of("AppId", "1001", "AppKey", "example-key",
                    "CheckUrl", checkServer.getUrl()), new WeltaNiaListener() {
                @Override public void onInitSuccess() { heard("init success"); }
                @Override public void onLoginSuccess(String uid) { heard("login success, user " + uid); }
                @Override public void onLoginFailure(Throwable cause) { heard("login failure: " + cause); }
                @Override public void onUpRoleSuccess() { heard("role success"); }
                @Override public void onPaymentSuccess() { heard("payment success"); }
                @Override public void onPaymentFailure(String msg) { heard("payment failure: '" + msg + "'"); }
                @Override public void onLogoutSuccess() { heard("logout success"); }
                @Override public void onExit() { heard("exit"); }
            });
            await("init");

            // Android starts the splash from the channel's intent, over the paused game.
            game.pause();
            // Built from the intent the game activity started during init; the shadow hands that
            // intent out only once.
            ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class,
                    shadowOf(game.get()).getNextStartedActivity()).setup();
            // Advances the main looper two seconds, by which time the tests expect the splash to
            // be finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("GAME: splash finished: " + splash.get().isFinishing());
            // The splash goes before the game resumes, so the resume makes BRLifecycle take the
            // game as top activity again.
            splash.pause().stop().destroy();
            game.resume();

            // The uid comes from the server check; the tests expect guest followed by digits.
            channel.onLogin(false);
            await("login");

            WeltaNiaRole role = new WeltaNiaRole();
            role.setRoleId("r1");
            role.setRoleName("Hero");
            role.setServerId("3");
            role.setServerName("S3");
            role.setRoleLevel("10");
            role.setVipLevel("1");
            // Reuses one role object in Event order online, create, offline, upgrade, awaiting
            // each report's result before changing the event.
            for (WeltaNiaRole.Event event : WeltaNiaRole.Event.values()) {
                role.setRoleEvent(event);
                channel.onUpRole(new WeltaNiaState(), role);
                await("role " + event);
                // Gson leaves out null fields by default, so the unset rolePower is absent from
                // the printed JSON.
                System.out.println("GAME: reported " + BRJson.toJson(role));
            }

            WeltaNiaPay order = new WeltaNiaPay();
            // In cents: 990 is 9.90, which the tests see reach the SDK as 9.
            order.setProductPrice("990");
            order.setServerId("3");
            order.setRoleId("r1");
            order.setRoleName("Hero");
            order.setProductId("gems60");
            order.setOrderNum("order-1");
            channel.onPayment(order);
            await("payment");

            // Shown through BRUIFloating directly, as the tests show the channel's onFloating only
            // logs.
            BRUIFloating.getInstance().onFloating(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("GAME: floating ball shown: " + BRUIFloating.getInstance().isAttachedToWindow());

            channel.onLogout(new WeltaNiaState());
            await("logout");
            channel.onExit();
            await("exit");
        } finally {
            checkServer.stop();
        }
    }
}

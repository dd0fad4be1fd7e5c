/*
 * Tests the floating ball on a Robolectric screen: each test starts a channel so the core context
 * and lifecycle are set, adds a shadow accelerometer, shows the ball and hides it afterwards.
 * Touches are synthetic down, move and up events from inside the ball, and what is on screen is
 * read from WindowManagerGlobal's window list.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltania.android.GameListener;
import com.weltania.android.R;
import com.weltania.android.platform.XianWanChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BRUIFloatingTest {

    private Activity game;
    private BRUIFloating ball;
    private DisplayMetrics screen;
    /**
     * Added to the SensorManager in setUp so the shake listener has a sensor to register on.
     */
    private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty params suffice; the start sets the context that BRShake and BRUtils read.
        new XianWanChannel().onStart(game, Map.of(), new GameListener());
        sensors().addSensor(accelerometer);
        screen = game.getResources().getDisplayMetrics();
        ball = BRUIFloating.getInstance();
        ball.onFloating(true);
        idle();
    }

    @After
    public void tearDown() {
        // BRUIFloating is one shared instance, so hiding it keeps its window out of the next test.
        ball.onFloating(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ShadowSensorManager sensors() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    private static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    private WindowManager.LayoutParams position() {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    /** A finger from 5 px inside the ball to (x, y), as the screen sees it. */
    private void drag(float x, float y) {
        // The window's layout x and y are its screen position, so 5 px in lands on the ball.
        float startX = position().x + 5, startY = position().y + 5;
        long now = SystemClock.uptimeMillis();
        // Down, move and up 50 ms apart; moving back to the start point counts as a tap in these
        // tests.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void shake(float x) {
        // z is one g; a shake needs sqrt(x² + g²) above 2.5 g. x = 0 gives 1 g, no shake; x = 3 g
        // gives about 3.16 g, a shake.
        sensors().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, SensorManager.GRAVITY_EARTH}).build());
    }

    @Test
    public void showingAddsTheBallAndTheHideCircle() {
        String hide = game.getString(R.string.weltania_hide_floating);
        assertTrue(windows().contains(ball));
        // The hide circle is a FrameLayout window whose first child TextView shows the hide text.
        assertTrue(windows().stream().anyMatch(view -> view instanceof FrameLayout
                && ((FrameLayout) view).getChildAt(0) instanceof TextView
                && hide.contentEquals(((TextView) ((FrameLayout) view).getChildAt(0)).getText())));
    }

    @Test
    public void dragReleasedOnTheRightHalfEndsAtTheRightEdge() {
        // Released at three quarters of the width, the ball snaps right: x is screen width minus
        // ball width, its image turned −45° and pushed half a ball outward.
        drag(screen.widthPixels * 0.75f, position().y + 5);
        View floating = ball.getChildAt(0);
        assertEquals(screen.widthPixels - ball.getWidth(), position().x);
        assertFalse(ball.isEdgeAsLeft());
        assertEquals(-45f, floating.getRotation(), 0f);
        assertEquals(ball.getWidth() / 2f, floating.getTranslationX(), 0f);
    }

    @Test
    public void tapOpensTheControlPanelWithoutTheBall() {
        drag(position().x + 5, position().y + 5);
        assertTrue(BRDialog.showing instanceof BRUIControl);
        assertTrue(BRDialog.showing.isShowing());
        assertFalse(windows().contains(ball));

        // Dismissing runs BRUIControl's dismiss listener, which shows the ball again.
        BRDialog.showing.dismiss();
        idle();
        assertNull(BRDialog.showing);
        assertTrue(windows().contains(ball));
    }

    @Test
    public void dropOnTheCircleHidesTheBallUntilAShake() {
        float dp = screen.density;
        // Puts the ball's top-left at the centre less half a ball, 96 dp above the bottom,
        // dropping it on the hide circle.
        drag(screen.widthPixels / 2f - ball.getWidth() / 2f + 5, screen.heightPixels - 96 * dp + 5);
        assertFalse(windows().contains(ball));
        assertEquals(game.getString(R.string.weltania_floating_removed), ShadowToast.getTextOfLatestToast());

        // After the drop neither a show request nor a reading at rest brings the ball back; only
        // the shake below does.
        ball.onFloating(true);
        shake(0);
        assertFalse(windows().contains(ball));

        shake(3 * SensorManager.GRAVITY_EARTH);
        assertTrue(windows().contains(ball));
        assertEquals(game.getString(R.string.weltania_floating_showing), ShadowToast.getTextOfLatestToast());
    }
}

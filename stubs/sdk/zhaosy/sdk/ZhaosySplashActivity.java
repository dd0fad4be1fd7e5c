package sdk.zhaosy.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the game SDK's splash: a plain placeholder in one colour for about two seconds,
 * then {@link #onSplashStop()}.
 */
public abstract class ZhaosySplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View placeholder = new View(this);
        placeholder.setBackgroundColor(0xFF2E7D32);
        setContentView(placeholder);
        new Handler(Looper.getMainLooper()).postDelayed(this::onSplashStop, 2000);
    }

    public abstract void onSplashStop();
}

/*
 * Draggable floating ball shown as a separate window through the WindowManager of the top
 * activity, used as one shared instance. onFloating adds or removes the ball window and the
 * circular hide area at the bottom of the screen. When a drag ends, the ball slides to the nearer
 * side edge, tilts and is pushed half out of view. A release with no drag opens the control panel.
 * Dropping the ball on the hide area hides it until floatingShake calls back. Position state
 * (oldParams, nowYRate, edgeAsLeft, shouldEdge) is shared by the touch handlers, the edge
 * animation and onFloating.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShake;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements View.OnTouchListener {

    /**
     * Converted in place to pixels by onInitView, so after construction it holds px, not dp.
     */
    private int elevationSize = 4;//阴影大小，dp

    /**
     * Built when the class loads, from WeltaNiaCore.getContext().
     */
    private static BRUIFloating instance = new BRUIFloating();
    public static BRUIFloating getInstance() {
        return instance;
    }
    // 布局
    private float nowYRate = 1 / 3f;//初始位置在屏幕上部
    /**
     * True after a real drag, or before the first edge snap. It tells onTouchRelease to snap to an
     * edge instead of opening the control panel, and checkAndToEdge clears it.
     */
    private boolean shouldEdge = true;
    /**
     * Set on each release from the ball's center x; with a 1080 px screen, 144 px ball and x =
     * 400, 400 + 72 < 540, so the side is left.
     */
    private boolean edgeAsLeft = true;
    private int floatingSize = BRUtils.dp2px(48f);//默认大小
    /**
     * Set in onLayout; all edge, clamp and offset math uses it, so it is 0 until the first layout
     * pass.
     */
    private int viewSize;//布局浮窗的宽高
    private int screenHeight;
    private int screenWidth;
    /**
     * Position kept across a remove and re-add by onFloating, and filled by a failed window
     * update; onFloating clears it after a successful add.
     */
    private WindowManager.LayoutParams oldParams = null;//显示浮球的参数
    private BRFloating floating;

    private BRUIFloating() {
        this(WeltaNiaCore.getContext());
    }
    public BRUIFloating(Context context) {
        this(context,null);
    }
    public BRUIFloating(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public BRUIFloating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitView(context , attrs);
    }

    private void onInitView(Context context , AttributeSet attrs) {
        elevationSize = BRUtils.dp2px(elevationSize);
        setOnTouchListener(this);
        // The inner ball is sized floatingSize square, while this frame wraps it.
        LayoutParams lp = new LayoutParams(floatingSize, floatingSize);
        LayoutParams mlp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mlp);
        floating = new BRFloating(context);
        addView(floating, lp);
    }

    // 底部移除的区域
    private FrameLayout hideArea = null;//底部隐藏view
    /**
     * Field initializers run in order, so floatingSize is already set here; the hide circle is
     * twice the ball's diameter.
     */
    private int hideAreaSize = floatingSize * 2;//隐藏按钮的圆的直径px
    private int hideAreaMarginBottom = BRUtils.dp2px(48f);//隐藏按钮view的distance to bottom
    /**
     * Added to the window as GONE and shown only while dragging; its window sits bottom-centered,
     * hideAreaMarginBottom above the bottom edge.
     */
    private void onInitHiddenArea(Context context) {
        hideArea = new FrameLayout(context);
        hideArea.setBackground(getHideBackground());
        hideArea.setVisibility(GONE);
        TextView hiddenView = new TextView(context);
        FrameLayout.LayoutParams tLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        hideArea.addView(hiddenView,tLp);
        hiddenView.setText(getContext().getString(R.string.weltania_hide_floating));
        hiddenView.setTextColor(Color.WHITE);//白色字体
        hiddenView.setTextSize(8f);
        WindowManager.LayoutParams lp = getWindowParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = hideAreaSize;
        lp.height = hideAreaSize;
        lp.y = hideAreaMarginBottom;
        getWindowManager().addView(hideArea, lp);
    }
    /**
     * The selected state, set while the ball overlaps the circle, uses the theme color; any other
     * state uses gray. Both have a 24 dp stroke whose color comes from BRUtils.setAlpha(0.25f,
     * ...).
     */
    private Drawable getHideBackground() {
        GradientDrawable drawNormal = new GradientDrawable();
        drawNormal.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawNormal.setColor(Color.GRAY);
        drawNormal.setStroke(BRUtils.dp2px(24f) , BRUtils.setAlpha(0.25f,Color.GRAY));
        drawNormal.setCornerRadius(hideAreaSize/2f);
        drawNormal.setGradientRadius(hideAreaSize);
        GradientDrawable drawSelect = new GradientDrawable();
        int theme = getResources().getColor(R.color.weltania_theme);
        drawSelect.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawSelect.setColor(theme);
        drawSelect.setStroke(BRUtils.dp2px(24f) , BRUtils.setAlpha(0.25f,theme));
        drawSelect.setCornerRadius(hideAreaSize/2f);
        drawSelect.setGradientRadius(hideAreaSize);
        StateListDrawable drawable = new StateListDrawable();
        drawable.setBounds(0, 0, hideAreaSize, hideAreaSize);
        drawable.addState(new int[]{-android.R.attr.state_selected}, drawNormal);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawSelect);
        return drawable;
    }


    private WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal, so keys and touches outside the ball go to the
        // activity below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }
    private WindowManager windowManager;
    /**
     * Looked up from the current top activity on every call; onFloating keeps the one it added
     * through in windowManager, so later updates and removals use the same manager.
     */
    private WindowManager getWindowManager() {
        return (WindowManager) BRLifecycle.getTopActivity().getSystemService(Context.WINDOW_SERVICE);
    }

    private BRShake floatingShake = new BRShake(this::onShakeUpdate);
    /**
     * Any callback from floatingShake shows the ball again; the toast appears only when the flag
     * is false.
     */
    private void onShakeUpdate(boolean run) {
        setHidden(false);
        if (!run) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_floating_showing));
        }
    }
    private boolean isHiddenFloating = false;
    /**
     * Hiding starts the shake listener and removes the windows; showing stops the listener and
     * adds them back through onFloating.
     */
    public void setHidden(boolean hidden) {
        isHiddenFloating = hidden;
        if (hidden) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_floating_removed));
            floatingShake.start();
        } else {
            floatingShake.stop();
        }
        onFloating(!hidden);
    }

    public void onShowBubble(boolean show){

    }
    public void onShowMessage(int msg){
        //不用的
    }

    /**
     * Synchronized because it is called from touch, shake and external callers, and it removes and
     * re-adds the same window.
     */
    public synchronized void onFloating(boolean show){
        try {
            //是否有控制弹窗存在，存在不允许显示浮窗
            BRDialog dialog = BRDialog.showing;
            // Only a show request is refused while the control panel or a dialog is visible; a
            // hide request always continues.
            if (show && ((BRUtils.isNotEmpty(control) && control.isShowing()) ||
                    (BRUtils.isNotEmpty(dialog) && dialog.isShowing()))){
                BRLogger.d("Control center in reality");
                return;
            }
            // Screen size is read again on each call, so rotation is picked up the next time the
            // ball is shown.
            screenWidth = BRUtils.getScreenW();
            screenHeight = BRUtils.getScreenH();
            //一般现在不可能存在一个浮球，先remove再显示添加上去
            isRemoving = BRUtils.isNotEmpty(getParent());
            //显示控制界面请求移除当前浮球
            if (isRemoving){
                //先从checkEdge进度中移除这个runnable
                removeCallbacks(checkEdgeRunnable);
                // A position saved earlier, for example by a failed update, is kept over the
                // current one; the window is removed either way.
                if (BRUtils.isEmpty(oldParams)) {
                    // Attached layout params hold the current window position, so a re-add
                    // restores where the ball was.
                    oldParams = (WindowManager.LayoutParams) this.getLayoutParams();
                }
                //立即从视图中移除
                windowManager.removeViewImmediate(this);
            }
            //如果存在隐藏view移除这个view
            if (BRUtils.isNotEmpty(hideArea) && BRUtils.isNotEmpty(hideArea.getParent())){
                // The hide area is dropped and rebuilt on each show, so its size and placement
                // follow the current context.
                windowManager.removeViewImmediate(hideArea);
                hideArea = null;
            }
            if (show && !isHiddenFloating){
                if (BRUtils.isEmpty(hideArea)) {
                    onInitHiddenArea(WeltaNiaCore.getContext());//创建底部移除区域
                }
                WindowManager.LayoutParams params = getWindowParams();
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // On the first show, getX() is 0 for a view that has never been placed; y is
                // screenHeight / 5 in portrait, e.g. 384 on a 1920 px screen, or half the height
                // in landscape.
                if (BRUtils.isNotEmpty(oldParams)) {
                    params.x = oldParams.x;
                    params.y = oldParams.y;
                } else {
                    //第一次,x在左边显示
                    params.x = (int) getX();
                    //竖屏在屏幕1/5处，横屏在屏幕中间
                    params.y = screenHeight / (BRUtils.isPortrait()?5:2);
                }
                // Saved here because the touch and animation code later updates and removes the
                // view through this field.
                windowManager = getWindowManager();
                windowManager.addView(this, params);
                //y设置修正
                if (screenHeight * nowYRate != params.y) {
                    // Moves the ball to the stored vertical fraction; the setY override clamps the
                    // result inside the screen.
                    this.setY(screenHeight * nowYRate);
                }
                //窗口添加完毕的时候，直接去处理位置自动放置
                post(checkEdgeRunnable);
                // Cleared only after a successful add, so a failure above keeps the saved position
                // for the next try.
                oldParams = null;
            }
            // Re-enables touch handling, which onTouch ignores while a remove is in progress.
            isRemoving = false;
        } catch (Throwable e) {
            BRLogger.e(e, "Hover ball operation failed");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The smaller side is used, so edge and clamp math treats the ball as a square.
        viewSize = Math.min(getWidth(), getHeight());
    }

    /**
     * Created on each tap release; onFloating checks it so the ball is not shown over an open
     * panel.
     */
    private BRUIControl control;
    /**
     * Finger position at ACTION_DOWN; it is not updated during moves, so the 10 px drag threshold
     * is measured from the press point.
     */
    private float rawX,rawY;
    /**
     * Distance from the window origin to the finger, so the window follows the finger without
     * jumping.
     */
    private float offsetX,offsetY;
    /**
     * True while onFloating is removing the window; onTouch ignores events then.
     */
    private boolean isRemoving = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches reach the handlers only while the window is attached and not being removed.
        if (BRUtils.isNotEmpty(getParent()) && !isRemoving){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return onTouchDown(event);
                case MotionEvent.ACTION_MOVE:
                    return onTouchMove(event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    return onTouchRelease(event);
            }
        }
        return false;
    }

    /**
     * Posted by onFloating so the edge snap runs after the newly added window has been laid out.
     */
    private final Runnable checkEdgeRunnable = new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
            checkAndToEdge();
        }
    };
    private boolean onTouchDown(MotionEvent event) {

        WindowManager.LayoutParams mLp = (WindowManager.LayoutParams) this.getLayoutParams();
        this.rawX = event.getRawX();
        this.rawY = event.getRawY();
        // E.g. a press at (500, 800) on a window at (400, 700) gives offsets (100, 100).
        offsetX = this.rawX - mLp.x;
        offsetY = this.rawY - mLp.y;
        setDefaultFloatingState(true);
        // Cancels the half-out-of-view shift from updateFloating while the ball is held, and
        // resets its tilt and transparency.
        floating.setX(0);//拖动的时候
        return true;
    }

    private boolean onTouchMove(MotionEvent event) {
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        // Small finger jitter below 10 px does not move the ball, so a tap stays a tap. Moving to
        // (520, 805) after the press above puts the window at (420, 705).
        if (Math.abs(touchX - rawX) > 10 || Math.abs(touchY - rawY) > 10) {
            int tmpX = (int) (touchX - offsetX);
            int tmpY = (int) (touchY - offsetY);
            updateLocation(tmpX, tmpY);
            onShowHiddenArea(tmpX , tmpY);
        }
        return shouldEdge;
    }

    private boolean onTouchRelease(MotionEvent event) {
        WindowManager.LayoutParams mLp = (WindowManager.LayoutParams) this.getLayoutParams();
        // The side is chosen from the center point; rotation and the edge target both depend on
        // it.
        edgeAsLeft = mLp.x + (viewSize / 2f) < (screenWidth / 2f);
        // Stored as a fraction of the height, so onFloating and checkAndToEdge can place y again
        // after the screen changes.
        nowYRate = mLp.y / (float) screenHeight;
        onHideHiddenArea();
        // Dropped on the circle, the window is already removed, so there is no edge to slide to.
        if (isHiddenFloating) {
            return shouldEdge;
        }
        // shouldEdge is still true only if the ball was dragged since the last snap; otherwise
        // this release counts as a tap.
        if (shouldEdge) {
            checkAndToEdge();
        } else {
            control = new BRUIControl();
            control.onShow();
        }
        return shouldEdge;
    }
    /**
     * 更新当前位置坐标
     */
    protected void updateLocation(float tmpX, float tmpY) {
        // Changes the attached layout params in place and pushes them to the WindowManager.
        WindowManager.LayoutParams mLp = (WindowManager.LayoutParams) this.getLayoutParams();
        mLp.x = (int) tmpX;
        mLp.y = (int) tmpY;
        updateWindowManager(mLp);
        //标记要回到边上
        shouldEdge = true;
    }

    /**
     * 贴边处理：需要时以动画移到左右边缘，再把浮球旋转并半隐藏
     */
    private void checkAndToEdge() {
        // shouldMoveToEdge compares x only with the right-edge position, so a ball at x = 0 also
        // takes the animated path.
        if (shouldEdge || shouldMoveToEdge()) {
            //之前的动画还没结束 此处最后一次管用
            if (BRUtils.isNotEmpty(animator)) {
                // Cancelling a running slide lets the newest target win instead of two animators
                // writing x.
                animator.cancel();
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.getLayoutParams();
            //窗口快速到左右的动画
            animator = ValueAnimator.ofFloat(params.x, edgeAsLeft ? 0 : screenWidth - viewSize).setDuration(200);
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                params.x = (int) value;
                updateWindowManager(params);
            });
            animator.addListener(new OnAnimator() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.cancel();
                    // After the slide the ball is tilted 45 degrees toward its edge, made 60%
                    // opaque and half pushed off-screen.
                    setDefaultFloatingState(false);
                    updateFloating();
                }
            });
            animator.start();
        } else {
            //小窗在旋转状态，需要重置状态
            if (floating.getRotation() != edgeRotate) {
                // Resets tilt and transparency only when the current rotation differs from
                // edgeRotate.
                setDefaultFloatingState(false);
                updateFloating();
            } else {
                updateFloating();
            }
        }
        //y设置修正
        this.setY(screenHeight * nowYRate);
        // Cleared so the next release without a drag opens the control panel.
        shouldEdge = false;
    }

    /**
     * Tilt in degrees; setDefaultFloatingState turns it positive on the left edge and negative on
     * the right.
     */
    private static final int edgeRotate = 45;
    /**
     * The inner ball is shifted by viewSize divided by this value, i.e. half its size.
     */
    private static final int edgeOffsetRatio = 2;

    private ValueAnimator animator;
    /**
     * Adapter with empty callbacks, so anonymous listeners override only onAnimationEnd.
     */
    private static class OnAnimator implements ValueAnimator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }

    private void updateFloating() {
        // Shifts the inner ball outward by half its size: with viewSize 144 it is -72 px on the
        // left and +72 px on the right, so half of it sits past the screen edge.
        floating.animate().translationX((edgeAsLeft ? -viewSize : viewSize) / edgeOffsetRatio).setListener(new OnAnimator() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }
        }).start();
    }

    /**
     * 真实更新布局参数
     */
    private void updateWindowManager(WindowManager.LayoutParams params) {
        try {
            // This is the only place window position changes are applied; on failure the params go
            // to oldParams, which onFloating uses on the next add.
            windowManager.updateViewLayout(this, params);
        } catch (Throwable ex) {
            //系统崩溃...
            oldParams = params;
            BRLogger.w(ex);
        }
    }

    /**
     * 纠正y轴坐标
     */
    @Override
    public void setY(float finalY) {
        // Overrides View.setY to move the window instead of the view, clamping y to 0 ..
        // screenHeight - viewSize; with 1920 and 144, a request of 1900 becomes 1776.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.getLayoutParams();
        if (finalY < 0) {
            params.y = (int) Math.max(finalY, 0);
        } else {
            params.y = (int) Math.min(finalY, screenHeight - viewSize);
        }
        updateWindowManager(params);
    }

    /**
     * 设置默认值显示情况
     */

    private void setDefaultFloatingState(boolean defaultState) {
        // true puts the ball upright and opaque for dragging; false tilts it toward the current
        // edge and sets alpha to 0.6.
        floating.setRotation(defaultState ? 0 : (edgeAsLeft ? 1 : -1) * edgeRotate);
        floating.setAlpha(defaultState ? 1 : 0.6f);
    }

    private boolean shouldMoveToEdge() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.getLayoutParams();
        // True whenever x is anywhere but the right-edge position.
        return params.x != (screenWidth - viewSize);
    }

    /**
     * Side from the last release; edgeAsLeft starts as true before any release.
     */
    public boolean isEdgeAsLeft() {
        return edgeAsLeft;
    }

    private void onShowHiddenArea(int viewX,int viewY) {
        // The circle is highlighted while the dragged ball overlaps it.
        hideArea.setSelected(isHiddenEnable(viewX , viewY));
        hideArea.setVisibility(VISIBLE);
    }
    private void onHideHiddenArea() {
        hideArea.setVisibility(GONE);
        WindowManager.LayoutParams mLp = (WindowManager.LayoutParams) this.getLayoutParams();
        // The drop is tested at the final window position; a hit hides the ball through setHidden.
        if (isHiddenEnable(mLp.x, mLp.y)) {
            hideArea.setSelected(false);
            setHidden(true);
        }
    }
    private boolean isHiddenEnable(int viewX , int viewY) {
        // Circle overlap test: the hide circle's center is at half the screen width,
        // hideAreaMarginBottom plus half its diameter above the bottom.
        int hideCenterX = BRUtils.getScreenW() / 2;
        int hideCenterY = BRUtils.getScreenH() - hideAreaMarginBottom - (hideAreaSize/2);
        //盒子中心坐标
        int floatingCenterX = floatingSize/2 + viewX;
        int floatingCenterY = floatingSize/2 + viewY;
        // Straight-line distance between the two centers.
        float distance = (float) Math.sqrt(Math.pow(Math.abs(hideCenterX - floatingCenterX) , 2) + Math.pow(hideCenterY - floatingCenterY , 2));
        // The circles touch when the distance is no more than the sum of the radii; with a 144 px
        // ball and a 288 px circle that limit is 216 px.
        int distanceSize = (floatingSize + hideAreaSize) / 2;
        return distanceSize >= distance;
    }

    /**
     * Listener with four empty callbacks.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {}
        @Override
        public void onAnimationEnd(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
        @Override
        public void onAnimationCancel(Animator animation) {}
    }
}

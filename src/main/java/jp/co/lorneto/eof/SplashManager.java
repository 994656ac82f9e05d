/*
 * Drives a splash and loading screen on top of subclass hooks that set the screen mode, load the
 * tutorial or migration, and report registration and game-view state. Callers build the screen
 * with make, mark it ready with setReady once loading ends, and remove it with finish;
 * setSessionErr and setOnGame make setReady finish at once. All view changes are posted to the
 * supplied Handler, while the flags are plain fields read by both the caller and the touch
 * listener. Touches before readiness only bring back the spinner. The first touch after readiness
 * opens the migration when it hits the change message, and otherwise opens the tutorial for
 * unregistered users.
 */
package jp.co.lorneto.eof;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.co.lorneto.crossborder.lib.AppUtil;
import jp.co.lorneto.crossborder.lib.GameLoadingView;

public abstract class SplashManager
{

    private double mDisphwRate = 0;
    private Handler mHandler = null;
    private ProgressBar mProgressSpinner = null;
    private LinearLayout mGameLoadingLayout = null;
    private ViewGroup mBaseTouchLayout = null;
    private ImageView mStartMsg = null;
    private ImageView mChangMsg = null;
    private AnimationDrawable mStartMsgAnimation = null;
    private GameLoadingView mGameLoadingView = null;
    private Context mContext = null;
    private boolean isReady = false;
    private boolean isOnGame = false;
    private boolean isSessionErr = false;
    private boolean isMakingView = false;
    private boolean isStartTouched = false;

    protected SplashManager(final Context _context, final double _disphwRate, final Handler _handler,
                            final LinearLayout _gameLoadingLayout, final ViewGroup _baseTouchLayout,
                            final ImageView _startMsg, final ImageView _changMsg,
                            final ProgressBar _progressSpinner, final AnimationDrawable _startMsgAnimation) {
        AppUtil.log("SplashManager", "SplashManager Constructor");
        mContext = _context;
        mDisphwRate = _disphwRate;
        mHandler = _handler;
        mGameLoadingLayout = _gameLoadingLayout;
        mBaseTouchLayout = _baseTouchLayout;
        // A message that is hidden at construction is kept as null, so every later step skips it
        // for the life of this instance.
        mStartMsg = _startMsg.getVisibility() == View.VISIBLE
                    ? _startMsg : null;
        mChangMsg = _changMsg.getVisibility() == View.VISIBLE
                    ? _changMsg : null;
        mProgressSpinner = _progressSpinner;
        mStartMsgAnimation = _startMsgAnimation;

        mGameLoadingView = null;
        resetFlag();
        // Posted, so the views are hidden when the handler runs it, not when the constructor
        // returns.
        inVisibleReq();
    }

    private void resetFlag()
    {
        AppUtil.log("SplashManager", "resetFlag");
        // isStartTouched is left alone here; only finish resets it.
        isReady = isOnGame = isSessionErr = isMakingView = false;
    }

    private void inVisibleReq()
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                inVisible();
            }
        });
    }

    private void onVisibleReq()
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                onVisible();
            }
        });
    }
    
    private void inVisible()
    {
        AppUtil.log("SplashManager", "inVisible");
        if (mProgressSpinner != null) {
            mProgressSpinner.setVisibility(View.INVISIBLE);
        }
        if (mGameLoadingLayout != null) {
            mGameLoadingLayout.setVisibility(View.INVISIBLE);
        }
        if (mBaseTouchLayout != null) {
            mBaseTouchLayout.setVisibility(View.INVISIBLE);
        }
        if (mStartMsg != null) {
            mStartMsg.setVisibility(View.INVISIBLE);
            if (mStartMsgAnimation != null) {
                mStartMsgAnimation.stop();
            }
        }
        if (mChangMsg != null) {
            mChangMsg.setVisibility(View.INVISIBLE);
        }
    }

    private void onVisible()
    {
        AppUtil.log("SplashManager", "onVisible");
        if (mProgressSpinner != null) {
            mProgressSpinner.setVisibility(View.VISIBLE);
        }
        if (mGameLoadingLayout != null) {
            mGameLoadingLayout.setVisibility(View.VISIBLE);
        }
        if (mBaseTouchLayout != null) {
            mBaseTouchLayout.setVisibility(View.VISIBLE);
        }
        if (mStartMsg != null) {
            if (isRegisteredUser()) {
                mStartMsg.setImageResource(R.drawable.gamestart);
            } else {
                mStartMsg.setImageResource(R.drawable.newgame);
            }
            // The start and change images are chosen here but kept hidden until showMsgReq reveals
            // them after setReady.
            mStartMsg.setVisibility(View.INVISIBLE);
            if (mStartMsgAnimation != null) {
                mStartMsgAnimation.stop();
            }
        }
        if (mChangMsg != null) {
            mChangMsg.setImageResource(R.drawable.data_takingover);
            mChangMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the start message visible and starts its animation together; inVisible and onVisible
     * stop the animation again.
     */
    protected void showMsgReq()
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if (mStartMsg != null) {
                    mStartMsg.setVisibility(View.VISIBLE);
                    if (mStartMsgAnimation != null) {
                        mStartMsgAnimation.start();
                    }
                }
                // The change message is offered only to users that isRegisteredUser reports as not
                // registered.
                if (mChangMsg != null && !isRegisteredUser()) {
                    mChangMsg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void stopProgressReq()
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if (mProgressSpinner != null) {
                    mProgressSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * One instance is attached to whichever view make chose, either the loading view or the bare
     * layout.
     */
    private class ScreenTouchListener implements View.OnTouchListener
    {
        public boolean onTouch(final View v, final MotionEvent event)
        {
            // GameLoading表示中なら何もしない
            if (isGameViewVisible()) {
                // While isGameViewVisible holds, the touch is consumed and has no effect.
                AppUtil.log("SplashManager", "gameLoadingView run onTouch cansel");
            }
            else {
                if (!isStartTouched) {
                    // The touch is latched only once the screen is ready. Earlier touches keep
                    // re-showing the spinner, and a later touch can still be accepted.
                    if (isReady) {
                        isStartTouched=true;
                    }
                    // The hiding is only posted, so the visibility test below sees the message as
                    // the user touched it, as long as the handler has not run this runnable yet.
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (mStartMsg != null) {
                                mStartMsg.setVisibility(View.INVISIBLE);
                            }
                            if (mChangMsg != null) {
                                mChangMsg.setVisibility(View.INVISIBLE);
                            }
                            mProgressSpinner.setVisibility(View.VISIBLE);
                        }
                    });

                    // Migration runs when the visible change message was touched directly, or when
                    // the touch lies at or below its top. For example, with its top at 800, a
                    // touch at y 900 on the layout picks migration, while one at y 500 falls
                    // through to the tutorial check.
                    if (mChangMsg != null && mChangMsg.getVisibility() == View.VISIBLE &&
                        (v == mChangMsg || mChangMsg.getTop() <= event.getY())) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                loadMigration();
                            }
                        });
                    } else if (!isRegisteredUser() && isReady) {
                        // 事前ログインチェックにて未ログインの場合のみチュートリアル表示する
                        mHandler.post(new Runnable() {
                            public void run() {
                                loadTopTutorial();
                            }
                        });
                    }
                }
            }
            // Returning true consumes every touch, including ignored ones, so views underneath
            // never receive them.
            return true;
        }
    }

    protected void setOnTouchListener(final LinearLayout layout) {
        AppUtil.log("SplashManager", "setOnTouchListener LinearLayout");
        layout.setOnTouchListener(new ScreenTouchListener());
    }

    protected void setOnTouchListener(final GameLoadingView gm) {
        AppUtil.log("SplashManager", "setOnTouchListener GameLoadingView");
        gm.setOnTouchListener(new ScreenTouchListener());
    }

    protected abstract void fullScreen();

    protected abstract void dfltScreen();

    protected abstract void loadTopTutorial();

    protected abstract void loadMigration();

    protected abstract boolean isRegisteredUser();

    protected abstract boolean isGameViewVisible();

    public void make()
    {
        AppUtil.log("SplashManager", "make");
        // isMakingView blocks a second make until finish resets it.
        if (isMakingView) {
            AppUtil.log("SplashManager", "isMakingView return");
            return;
        }
        isMakingView = true;

        if (mContext == null) {
            AppUtil.log("SplashManager", "mContext is null return");
            return;
        }

        mGameLoadingView = new GameLoadingView(mContext, mDisphwRate,
                                               AppConsts.splash_drawables13,
                                               AppConsts.splash_drawables16,
                                               AppConsts.splash_drawables17,
                                               AppConsts.splash_drawables20);
        mHandler.post(new Runnable()
        {
            public void run()
            {
                fullScreen();
                // The view is rechecked inside the runnable because finish may have destroyed and
                // nulled it before this runs. When the drawables failed, a black layout is shown
                // instead and takes the touches itself.
                if (null == mGameLoadingView || !mGameLoadingView.isDrawableOk()) {
                    mGameLoadingLayout.setBackgroundColor(Color.BLACK);
                    setOnTouchListener(mGameLoadingLayout);
                } else {
                    if (null != mGameLoadingLayout) {
                        mGameLoadingLayout.removeAllViews();
                    }
                    mGameLoadingLayout.addView(mGameLoadingView);
                    setOnTouchListener(mGameLoadingView);
                }
                onVisible();

                // Covers setReady having been called before this runnable ran. The messages still
                // appear, and a pending session error or game start still leads to finish.
                if (isReady()) {
                    setReady();
                }
            }
        });
    }

    public void finish(final boolean force)
    {
        AppUtil.log("SplashManager", "finish");
        // Without force, a call made before setReady is ignored; setReady itself passes true.
        if (!force && !isReady) {
            return;
        }

        mHandler.post(new Runnable()
        {
            public void run()
            {
                dfltScreen();
                inVisible();
            }
        });

        // Runs right away rather than on the handler, so the bitmaps and layout children are gone
        // before the posted inVisible executes.
        destroyBitmap();
        if (mGameLoadingView != null) {
            mGameLoadingView.setOnTouchListener(null);
        }
        if (mGameLoadingLayout != null) {
            mGameLoadingLayout.setOnTouchListener(null);
        }
        isMakingView = false;
        // Reset so that a later make and the next accepted touch work again.
        isStartTouched = false;
    }

    public void reShow()
    {
        AppUtil.log("SplashManager", "reShow");
        // Clears readiness, so a new setReady is needed before the messages show or finish(false)
        // takes effect. make runs only after finish or destroyBitmap has dropped the view.
        resetFlag();
        if (null == mGameLoadingView) {
            make();
        }
    }

    public void setReady()
    {
        AppUtil.log("SplashManager", "setReady");
        isReady = true;

        stopProgressReq();
        showMsgReq();

        // A session error or game start recorded earlier ends the splash as soon as it becomes
        // ready.
        if (isSessionErr || isOnGame) {
            finish(true);
        }
    }

    public void setSessionErr()
    {
        AppUtil.log("SplashManager", "setSessionErr");
        isSessionErr = true;
    }

    public void setOnGame()
    {
        AppUtil.log("SplashManager", "setOnGame");
        isOnGame = true;
    }

    public boolean isShowing()
    {
        // Tied to the view object, so it turns false as soon as destroyBitmap runs, before the
        // posted hiding happens.
        return (null != mGameLoadingView);
    }

    public boolean isReady()
    {
        return isReady;
    }

    public void destroyBitmap()
    {
        AppUtil.log("SplashManager", "destroyBitmap");
        if (null != mGameLoadingLayout) {
            mGameLoadingLayout.removeAllViews();
        }
        if (null != mGameLoadingView) {
            mGameLoadingView.destroyBitmap();
            mGameLoadingView = null;
            // Requests a garbage collection right after the view's bitmaps are released.
            System.gc();
        }
    }

}

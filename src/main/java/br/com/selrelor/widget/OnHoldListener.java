/*
 * Touch listener that turns a press held past a delay into repeated onRun calls. ACTION_DOWN
 * schedules the shared runnable on a new Handler after delay, and each run marks the hold, calls
 * onRun and reposts itself after interval until ACTION_UP or ACTION_CANCEL stops it. Subclasses
 * get onStart on press, onStop on release, and an optional vibration when the hold begins.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import br.com.selrelor.util.VibratorUtils;

public abstract class OnHoldListener
  implements View.OnTouchListener
{
  public static final long DEFAULT_DELAY = ViewConfiguration.getLongPressTimeout();
  public static final long DEFAULT_INTERVAL = 250L;
  private Context context;
  public final long delay;
  private Handler handler;
  private boolean holding;
  public final long interval;
  private Runnable runnable = new Runnable()
  {
    public void run()
    {
      // Vibrate only when the hold begins
      if ((!OnHoldListener.this.isHolding()) && (OnHoldListener.this.vibrate)) {
        VibratorUtils.vibrate(OnHoldListener.this.getContext());
      }
      OnHoldListener.this.setHolding(true);
      OnHoldListener.this.onRun();
      // With delay 500 and interval 250, a release at 1100 ms allows runs at 500, 750 and 1000, so
      // onRun is called three times.
      OnHoldListener.this.handler.postDelayed(this, OnHoldListener.this.interval);
    }
  };
  public final boolean vibrate;
  
  public OnHoldListener(@NonNull Context context)
  {
    this(context, DEFAULT_DELAY, 250L, true);
  }
  
  public OnHoldListener(@NonNull Context context, long delay, long interval, boolean vibrate)
  {
    this.context = context;
    this.delay = delay;
    this.interval = interval;
    this.vibrate = vibrate;
  }
  
  private void start()
  {
    this.handler = new Handler();
    this.handler.postDelayed(this.runnable, this.delay);
    onStart();
  }
  
  private void stop()
  {
    setHolding(false);
    this.handler.removeCallbacks(this.runnable);
    this.handler = null;
    onStop();
  }
  
  public Context getContext()
  {
    return this.context;
  }
  
  public boolean isHolding()
  {
    return this.holding;
  }
  
  protected abstract void onRun();
  
  protected abstract void onStart();
  
  protected abstract void onStop();
  
  public void setHolding(boolean holding)
  {
    this.holding = holding;
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    int action = event.getAction();
    if (action == 0)
    {
      if (!isHolding()) {
        start();
      }
    }
    else if (((action == 1) || (action == 3)) && (this.handler != null))
    {
      // A tap released before the delay returns false so the view's own touch handling still runs,
      // while the release after a hold is consumed.
      boolean wasHolding = isHolding();
      stop();
      return wasHolding;
    }
    return isHolding();
  }
}

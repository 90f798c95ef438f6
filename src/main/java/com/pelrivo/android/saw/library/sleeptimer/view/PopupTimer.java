/*
 * Bottom-sheet overlay for setting, pausing, resuming and cancelling the sleep timer held by the
 * SleepTimerManager singleton. Button clicks act on the manager's state and then post a message to
 * updateViewHandler. That handler shows either the hour and minute pickers or the remaining time.
 * The manager's listener posts the same message, so the timer views are only changed inside that
 * handler. Picker defaults and the remaining time are read from and written to ZPreferences. The
 * owner must call setPopupTimerButtonListener before hide or timer completion, because both call
 * that listener directly.
 */
package com.pelrivo.android.saw.library.sleeptimer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager;
import com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerState;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class PopupTimer extends PercentRelativeLayout {

  private static final String TAG = PopupTimer.class.getSimpleName();

  /**
   * Lets the owning screen refresh its own timer button; it is called after hide, when the
   * listener is set, and when the timer completes.
   */
  public interface PopupTimerButtonListener {
    public void updateState();
  }

  /**
   * Shared by all instances and built once in the static block. For example, 5,400,000 ms
   * normalizes to 1h 30m 0s and prints as 01:30:00.
   */
  private static PeriodFormatter formatter;

  // Builds an "HH:MM:SS" formatter for the remaining sleep time
  static {
    PeriodFormatterBuilder formatter_ = new PeriodFormatterBuilder();
    formatter_.printZeroAlways();
    formatter_.minimumPrintedDigits(2);
    formatter_.appendHours();
    formatter_.appendSeparator(":");
    formatter_.printZeroAlways();
    formatter_.minimumPrintedDigits(2);
    formatter_.appendMinutes();
    formatter_.appendSeparator(":");
    formatter_.printZeroAlways();
    formatter_.minimumPrintedDigits(2);
    formatter_.appendSeconds();
    formatter = formatter_.toFormatter();
  }

  /**
   * Inner box that slides in and out; the PopupTimer itself is the full-size backdrop, and a click
   * on it hides the popup.
   */
  RelativeLayout mainBox;
  private NumberPicker hourPicker;
  private NumberPicker minutePicker;

  private PopupTimerButtonListener popupTimerButton;

  public PopupTimer(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Field initializers for listener and updateViewHandler have already run at this point, so
    // init can register and use them.
    init();
  }

  public PopupTimer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public void hide() {
    Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    mainBox.startAnimation(slideOut);
    // The box is marked GONE at once while the slide-out still plays on it; the outer view stays
    // visible until the animation ends.
    mainBox.setVisibility(View.GONE);

    slideOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Clears any offset left by the animation, so the next show starts from the normal
        // position.
        mainBox.setTranslationY(0);
        setVisibility(View.GONE);
      }
    });

    popupTimerButton.updateState();
  }

  void init() {
    inflate(getContext(), R.layout.popup_timer, this);
    mainBox = (RelativeLayout) findViewById(R.id.sleep_timer_box);
    hourPicker = (NumberPicker) findViewById(R.id.sleep_timer_hour);
    minutePicker = (NumberPicker) findViewById(R.id.sleep_timer_minutes);
    // Ranges of 0-23 and 0-59 keep the millisecond total in the start handler below 86,400,000,
    // which fits in int arithmetic.
    hourPicker.setMaxValue(23);
    minutePicker.setMaxValue(59);

    setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        hide();
      }
    });

    // Setting a listener, even null, makes the box clickable, so taps inside it are consumed and
    // don't reach the backdrop listener that hides the popup.
    mainBox.setOnClickListener(null);

    findViewById(R.id.sleep_timer_cancel_button).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // With no timer set, the button just closes the popup; otherwise it stops the timer with
        // false and refreshes the views.
        if (SleepTimerManager.getInstance().getState() == SleepTimerState.UNSET) {
          hide();
        } else {
          SleepTimerManager.getInstance().stopSleepTimer(false);
          updateViewHandler.sendEmptyMessage(1);
        }
      }
    });

    findViewById(R.id.sleep_timer_start_button).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The action depends on the manager state: start from the pickers, call
        // stopSleepTimer(true) while running (the button then reads pause), or restart from the
        // saved remaining time.
        if (SleepTimerManager.getInstance().getState() == SleepTimerState.UNSET) {
          // Saves the chosen values, so the next unset refresh preloads them into the pickers.
          ZPreferences
            .with(Application.getInstance().getApplicationContext())
            .putInt("DEFAULT_SLEEP_HOURS", hourPicker.getValue());
          ZPreferences
            .with(Application.getInstance()
              .getApplicationContext())
            .putInt("DEFAULT_SLEEP_MINUTES", minutePicker.getValue());

          // Example: 1 hour and 30 minutes gives 1*60*60000 + 30*60000 = 5,400,000 ms.
          long sleepTimerTime = hourPicker.getValue() * 60 * 60000 + minutePicker.getValue() * 60000;
          SleepTimerManager.getInstance().setSleepTimer(sleepTimerTime);

        } else if (SleepTimerManager.getInstance().getState() == SleepTimerState.RUNNING) {
          SleepTimerManager.getInstance().stopSleepTimer(true);

        } else {
          // Falls back to 0 ms when no remaining time was saved.
          long time = ZPreferences
            .with(Application.getInstance()
              .getApplicationContext()).getLong(
              "SLEEP_TIMER_REMAINING_TIME",
              0L);
          SleepTimerManager.getInstance().setSleepTimer(time);
        }

        // Refreshes after every branch, so the labels and the visible box match the new state.
        updateViewHandler.sendEmptyMessage(1);
      }
    });

    // Subscribes this view, so the manager's updates and its completion reach the popup.
    SleepTimerManager.getInstance().setSleepTimerListener(listener);
  }

  public void setPopupTimerButtonListener(PopupTimerButtonListener popupTimerButton) {
    this.popupTimerButton = popupTimerButton;
    // Brings the owner's button in line with the current timer state right away.
    popupTimerButton.updateState();
  }

  SleepTimerManager.SleepTimerListener listener = new SleepTimerManager.SleepTimerListener() {

    @Override
    public void updateUI() {
      // Posts a message instead of redrawing directly, so the redraw runs on the handler's thread.
      updateViewHandler.sendEmptyMessage(1);
    }

    @Override
    public void onComplete() {
      // Stops playback when the timer finishes, then lets the owner refresh its button.
      Player.getInstance().stop();
      popupTimerButton.updateState();
    }
  };

  public void show() {
    // The backdrop must be visible before the box inside it can animate in.
    setVisibility(View.VISIBLE);
    Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
    mainBox.startAnimation(slideIn);
    mainBox.setVisibility(View.VISIBLE);

    TrackingHelper.getInstance(getContext()).trackScreen(
        getContext(),
        "player",
        "");
  }

  /**
   * Built without an explicit Looper, so it uses the Looper of the thread that constructs this
   * view. The message code 1 is never checked, and any message triggers a full refresh.
   */
  Handler updateViewHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (SleepTimerManager.getInstance().getState() == SleepTimerState.UNSET) {
        findViewById(R.id.sleep_timer_running_time_box).setVisibility(View.GONE);
        findViewById(R.id.sleep_timer_time_box).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.sleep_timer_start_button)).setText(getContext().getString(
            R.string.sleep_timer_start_button));
        // Preloads the last started duration, or 0 hours 10 minutes if none was saved.
        hourPicker.setValue(ZPreferences
            .with(Application.getInstance().getApplicationContext())
            .getInt("DEFAULT_SLEEP_HOURS", 0));
        minutePicker.setValue(ZPreferences
            .with(Application.getInstance().getApplicationContext())
            .getInt("DEFAULT_SLEEP_MINUTES", 10));

      } else {
        findViewById(R.id.sleep_timer_time_box).setVisibility(View.GONE);
        findViewById(R.id.sleep_timer_running_time_box).setVisibility(View.VISIBLE);
        // The remaining time shown is read from preferences, not from the manager.
        long time = ZPreferences
            .with(Application.getInstance()
                .getApplicationContext()).getLong(
            "SLEEP_TIMER_REMAINING_TIME",
            0L);
        ((TextView) findViewById(R.id.sleep_timer_running_time)).setText(formatter
          .print(
            new Duration(time)
              .toPeriod().normalizedStandard()
          ));

        // A running timer shows the pause label; any other set state shows resume.
        if (SleepTimerManager.getInstance().getState() == SleepTimerState.RUNNING)
          ((TextView) findViewById(R.id.sleep_timer_start_button)).setText(getContext().getString(
            R.string.sleep_timer_pause_button));
        else
          ((TextView) findViewById(R.id.sleep_timer_start_button)).setText(getContext().getString(
              R.string.sleep_timer_resume_button));

      }
      // Returning false lets Handler.handleMessage run as well, which does nothing here because
      // the Handler is not subclassed.
      return false;
    }
  });

}

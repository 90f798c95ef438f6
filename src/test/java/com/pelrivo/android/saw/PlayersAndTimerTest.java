package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.view.PopupPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersAndTimerTest extends ListeningTestBase {

    @Test
    public void explore() throws Exception {
        MainActivity activity = startApp();
        View mini = activity.findViewById(R.id.mini_player);
        TextView miniTitle = activity.findViewById(R.id.mini_player_title);
        View miniControl = activity.findViewById(R.id.mini_player_main_control);
        play(1500);
        System.out.println("XX mini " + miniTitle.getText() + " / " + ((TextView) activity.findViewById(R.id.mini_player_sub_title)).getText() + " activated " + miniControl.isActivated());
        miniControl.performClick();
        boolean ok = playUntil(8000, () -> Player.getInstance().isPlaying());
        play(300);
        System.out.println("XX playing " + ok + " activated " + miniControl.isActivated() + " key " + Player.getInstance().dataObject().getKey());
        mini.performClick();
        PopupPlayer popup = activity.getPopupPlayer();
        play(500);
        System.out.println("XX popup visible " + popup.isShown() + " title " + ((TextView) popup.findViewById(R.id.popup_player_title)).getText()
            + " header " + ((TextView) popup.findViewById(R.id.popup_player_current_stream_header_text)).getText()
            + " banner " + popup.findViewById(R.id.playerBanner).getVisibility());
        RecyclerView carousel = popup.findViewById(R.id.popup_player_stream_carousel);
        layout(carousel);
        System.out.println("XX carousel " + carousel.getChildCount() + " center " + ((com.azoft.carousellayoutmanager.CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition());
        View dab = popup.findViewById(R.id.popup_player_ip_dab_toggle);
        System.out.println("XX dab activated " + dab.isActivated() + " selected " + dab.isSelected());
        dab.performClick();
        System.out.println("XX dab after click activated " + dab.isActivated() + " selected " + dab.isSelected());
        View centre = carousel.getChildAt(1);
        centre.performClick();
        boolean sw = playUntil(6000, () -> Player.getInstance().isPlaying() && "saw80er".equals(Player.getInstance().dataObject().getKey()));
        System.out.println("XX carousel click switched " + sw + " " + Player.getInstance().dataObject().getKey());
        play(6000);
        System.out.println("XX banner " + popup.findViewById(R.id.playerBanner).getVisibility() + " " + Player.getInstance().dataObject().getBannerURL());
        popup.findViewById(R.id.playerBanner).performClick();
        sw = playUntil(6000, () -> Player.getInstance().isPlaying() && "saw".equals(Player.getInstance().dataObject().getKey()));
        System.out.println("XX startstream switched " + sw + " " + Player.getInstance().dataObject().getKey());
        play(6000);
        // banner -> opentab weather
        popup.findViewById(R.id.playerBanner).performClick();
        play(500);
        System.out.println("XX after banner tab " + activity.getTabManagerHelper().tabManager.getCurrentTabName() + " popup " + popup.isShown());
        // sleep timer
        popup.show();
        popup.findViewById(R.id.popup_player_sleep_timer_toggle).performClick();
        View timer = popup.findViewById(R.id.popup_player_sleep_timer);
        System.out.println("XX timer visible " + timer.getVisibility());
        ((NumberPicker) timer.findViewById(R.id.sleep_timer_minutes)).setValue(1);
        ((NumberPicker) timer.findViewById(R.id.sleep_timer_hour)).setValue(0);
        System.out.println("XX picker " + ((NumberPicker) timer.findViewById(R.id.sleep_timer_minutes)).getValue() + " state " + com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager.getInstance().getState());
        timer.findViewById(R.id.sleep_timer_start_button).performClick();
        System.out.println("XX after click state " + com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager.getInstance().getState() + " now " + System.currentTimeMillis() + " " + android.os.SystemClock.currentThreadTimeMillis());
        AlarmManager am0 = (AlarmManager) ApplicationProvider.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        System.out.println("XX alarm0 " + shadowOf(am0).getScheduledAlarms());
        play(2500);
        System.out.println("XX state " + com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager.getInstance().getState() + " playing " + Player.getInstance().isPlaying());
        System.out.println("XX timer running " + ((TextView) timer.findViewById(R.id.sleep_timer_running_time)).getText() + " btn " + ((TextView) timer.findViewById(R.id.sleep_timer_start_button)).getText()
            + " toggle sel " + popup.findViewById(R.id.popup_player_sleep_timer_toggle).isSelected());
        AlarmManager am = (AlarmManager) ApplicationProvider.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        System.out.println("XX alarm " + shadowOf(am).getNextScheduledAlarm());
        shadowOf(am).getNextScheduledAlarm().operation.send();
        play(500);
        System.out.println("XX after alarm state " + com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager.getInstance().getState());
        System.out.println("XX after alarm playing " + Player.getInstance().isPlaying() + " svc " + Player.getInstance().isServicePlaying()+ " btn " + ((TextView) timer.findViewById(R.id.sleep_timer_start_button)).getText());
    }
}

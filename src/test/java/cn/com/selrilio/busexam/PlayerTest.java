/*
 * Drives the video player through Robolectric's ShadowVideoView. Main-looper time is advanced with
 * idleFor so the player's delayed updates run without real waiting. One test follows a player
 * opened from the first home ad through seeking, pausing, completion, control-bar auto-hide,
 * volume and the orientation menu items. The others cover a missing URL and formatTime. Other test
 * classes reuse idleFor and the view helpers.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerTest extends AppTest {
    static void idleFor(long ms) {
        // Runs all main-looper work that falls due within the given span of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playerFromAVideoAd() throws Exception {
        Activity main = register(newEmail(), "secret");
        waitFor(() -> HomeTest.grid(main).getAdapter().getCount() == 3);
        HomeTest.grid(main).performItemClick(HomeTest.cell(HomeTest.grid(main), 0), 0, 0);
        PlayActivity play = (PlayActivity) next(main);
        assertEquals("科目一 交通法规精讲", play.getSupportActionBar().getTitle());
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.player));
        assertEquals(server.baseUrl() + "video/lesson1.mp4", video.getVideoURIString());
        // 125000 ms is 2 min 5 s, shown as "02:05"; the shadow reports a duration only once one is
        // set.
        video.setDuration(125000);
        idleFor(1000);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(shown(play, R.id.pause));
        assertEquals("02:05", text(play, R.id.txtTotalTime));

        play.findViewById(R.id.forward).performClick();
        idleFor(1000);
        // Forward moves ten seconds: 10000 / 125000 is 8 percent, so the seek bar reads 8, and
        // back returns to zero.
        assertEquals("0:10", text(play, R.id.txtTime));
        assertEquals(8, ((SeekBar) play.findViewById(R.id.progress)).getProgress());
        play.findViewById(R.id.back).performClick();
        idleFor(1000);
        assertEquals("0:00", text(play, R.id.txtTime));

        SeekBar progress = (SeekBar) play.findViewById(R.id.progress);
        play.onStartTrackingTouch(progress);
        // Progress 40 of 125000 ms maps to 50000 ms, shown as "0:50".
        progress.setProgress(40);
        play.onStopTrackingTouch(progress);
        idleFor(1000);
        assertEquals("0:50", text(play, R.id.txtTime));

        play.findViewById(R.id.pause).performClick();
        idleFor(100);
        assertTrue(shown(play, R.id.play) && !shown(play, R.id.pause));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // Calling the completion listener directly acts as the video's end and shows the replay
        // button; replay starts again from zero.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(shown(play, R.id.repaly));
        play.findViewById(R.id.repaly).performClick();
        idleFor(1000);
        assertTrue(shown(play, R.id.pause));
        assertEquals("0:00", text(play, R.id.txtTime));

        // After nine more seconds without a touch, the control bar hides; a tap on the touch frame
        // shows it again.
        idleFor(9000);
        assertEquals(View.INVISIBLE, play.findViewById(R.id.play_controlBar).getVisibility());
        play.findViewById(R.id.frameTouch).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_controlBar).getVisibility());

        // The volume button swaps the progress row for the volume bar; 50 on that bar sets the
        // music stream to half its maximum.
        play.findViewById(R.id.volum).performClick();
        assertTrue(shown(play, R.id.play_volumSeek) && !shown(play, R.id.play_progress_parent));
        SeekBar volume = (SeekBar) play.findViewById(R.id.volumSeek);
        play.onStartTrackingTouch(volume);
        volume.setProgress(50);
        play.onStopTrackingTouch(volume);
        AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        play.findViewById(R.id.play_volumcontrol_close).performClick();
        assertTrue(!shown(play, R.id.play_volumSeek) && shown(play, R.id.play_progress_parent));

        menu(play, "竖屏");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        menu(play, "全屏");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
    }

    @Test
    public void withoutUrlTheScreenCloses() {
        // An intent with no playUrl gives the error toast and finishes the screen.
        Activity play = start(PlayActivity.class, new Intent());
        assertEquals("播放视频出错", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void formatTimeReadsAsItsCommentSays() {
        PlayActivity play = (PlayActivity) start(PlayActivity.class, new Intent());
        // Under an hour, minutes and seconds each take two digits ("02:05"), under a minute the
        // form is "0:05", with hours all three fields are padded, and zero or negative times give
        // "0:00".
        assertEquals("02:05", play.formatTime(125000));
        assertEquals("0:05", play.formatTime(5000));
        assertEquals("01:02:05", play.formatTime(3725000));
        assertEquals("0:00", play.formatTime(0));
        assertEquals("0:00", play.formatTime(-5));
    }
}

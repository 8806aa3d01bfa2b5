/*
 * A full-screen video player. It reads the URL, title and orientation from its launch extras. If a
 * file with the URL's last path segment exists in the file cache's download directory, it plays
 * that copy; otherwise it streams the URL through a VideoView. Clicks, seek-bar drags and
 * lifecycle callbacks do not call the player directly; they post numbered messages 100 to 108 to a
 * PlayHandler created with this activity, and several fields are package-visible. The overlay
 * control bar changes visibility only when its fade animations end, and the volume panel maps a 0
 * to 100 bar onto the music stream.
 */
package cn.com.selrilio.busexam;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.selrilio.busexam.util.FileCache;
import cn.com.selrilio.busexam.download.DownloadManager;
import cn.com.selrilio.busexam.download.DownloadTask;
import cn.com.selrilio.busexam.data.HistoryItem;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public class PlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Holds "lan" or "por" from the launch extras. "lan" forces landscape in onCreate, and each
	 * value picks which orientation toggle item onCreateOptionsMenu adds; null or any other value
	 * adds no toggle.
	 */
	private String orientation;

	/**
	 * True when the local copy exists; it chooses the local URI over the stream and suppresses the
	 * download menu item.
	 */
	private boolean cached;

	// Control
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton replayButton;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton volumeButton;
	private ImageButton volumeCloseButton;

	private View controlBar;
	/**
	 * The volume panel and progressParent take turns: onClick makes one visible and the other
	 * INVISIBLE.
	 */
	private View volumePanel;
	private View progressParent;

	TextView timeText;
	TextView totalTimeText;

	SeekBar progressBar;

	private SeekBar volumeBar;
	private View frameTouchView;
	private TextView volumeTipsText;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	/**
	 * Formats milliseconds as m:ss or h:mm:ss by building the text backwards and reversing it, so
	 * each base-60 group is appended ones digit first, then tens. For 75000 ms, 75 s gives "51",
	 * then ":", then minute 1 as "10", and "51:10" reverses to "01:15". Zero, negatives and
	 * anything under one second give "0:00".
	 */
	String formatTime(int time) {
		if (time <= 0)
			return "0:00";
		time = time / 1000;
		StringBuffer buf = new StringBuffer();
		int total = time;
		int count = 0;
		do {
			int s = total % 60;
			if (s > 9) {
				buf.append(s % 10).append(s / 10);
			} else {
				buf.append(s).append(0);
			}
			total = total / 60;
			count++;
			if (total > 0)
				buf.append(':');
		} while (total > 0);

		// Only a seconds group was written, so ":0" is added to become a leading "0:" after
		// reversal; for 5000 ms, "50:0" reverses to "0:05".
		if (count == 1)
			buf.append(':').append(0);

		return buf.reverse().toString();
	}

	/**
	 * None and Pause look alike, with only play shown; only Complete swaps in the replay button,
	 * and any other value leaves the buttons as they are.
	 */
	void updateControls(PlaybackState state) {
		if (state == PlaybackState.None) {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			replayButton.setVisibility(View.GONE);
		} else if (state == PlaybackState.Playing) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			replayButton.setVisibility(View.GONE);
		} else if (state == PlaybackState.Pause) {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			replayButton.setVisibility(View.GONE);
		} else if (state == PlaybackState.Complete) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			replayButton.setVisibility(View.VISIBLE);
		}
	}

	int currentPosition;
	private int volume;

	/**
	 * Starts a new fade-out only when the bar has no animation attached, so repeated requests do
	 * not stack; keeping the instance in fadeOutAnimation lets onAnimationEnd tell which fade
	 * finished.
	 */
	final void hideControlBar() {
		if (controlBar.getAnimation() == null) {
			fadeOutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			fadeOutAnimation.setAnimationListener(this);
			controlBar.startAnimation(fadeOutAnimation);
		}
	}

	/**
	 * Same guard as hideControlBar, with the instance kept in fadeInAnimation.
	 */
	final void showControlBar() {
		if (controlBar.getAnimation() == null) {
			fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			fadeInAnimation.setAnimationListener(this);
			controlBar.startAnimation(fadeInAnimation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// During a fade the bar keeps its old visibility. INVISIBLE rather than GONE is the state
		// the frame-touch branch of onClick tests for.
		if (animation.equals(fadeInAnimation)) {
			controlBar.setVisibility(View.VISIBLE);
		} else if (animation.equals(fadeOutAnimation)) {
			controlBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		// each control click restarts the 8 s timer of message 107, which hides the control bar (108 shows it)
		if (v.equals(playButton)) {
			handler.obtainMessage(100).sendToTarget();
			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v.equals(pauseButton)) {
			handler.obtainMessage(101).sendToTarget();
			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v.equals(replayButton)) {
			handler.obtainMessage(102).sendToTarget();
			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v.equals(backButton)) {
			handler.obtainMessage(103).sendToTarget();
			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v.equals(forwardButton)) {
			handler.obtainMessage(104).sendToTarget();
			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v.equals(volumeButton)) {
			volumePanel.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the progress row's layout space, so closing the volume panel
			// restores it without relayout.
			progressParent.setVisibility(View.INVISIBLE);

			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v == volumeCloseButton) {
			volumePanel.setVisibility(View.INVISIBLE);
			progressParent.setVisibility(View.VISIBLE);

			handler.removeMessages(107);
			handler.sendEmptyMessageDelayed(107, 8000);
		} else if (v.equals(frameTouchView)) {
			// Taps are ignored while a fade is attached. Otherwise pending 107 and 108 are both
			// cancelled and the opposite state is requested at once: 108 when the bar is
			// INVISIBLE, 107 otherwise.
			if (controlBar.getAnimation() == null) {
				handler.removeMessages(107);
				handler.removeMessages(108);
				if (controlBar.getVisibility() == View.INVISIBLE) {
					handler.sendEmptyMessage(108);
				} else {
					handler.sendEmptyMessage(107);
				}
			}
		} else if (v.equals(controlBar)) {

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Drops any queued 105 so it is not handled after playback has ended, then offers replay.
		handler.removeMessages(105);
		updateControls(PlaybackState.Complete);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window flags and features are set before setContentView, as Android requires features to
		// be requested before content is added; the cast selects the long-taking
		// requestWindowFeature overload.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_play);

		// The nine-patch resource is decoded as a bitmap and rewrapped with its own chunk, so the
		// action bar background stretches by its patch regions.
		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.exam_action_bar_background);
		NinePatch patch = new NinePatch(bit, bit.getNinePatchChunk(), null);
		NinePatchDrawable npDrawable = new NinePatchDrawable(getResources(),
				patch);
		getSupportActionBar().setBackgroundDrawable(npDrawable);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		controlBar = findViewById(R.id.play_controlBar);
		controlBar.setOnClickListener(this);

		progressParent = findViewById(R.id.play_progress_parent);
		volumePanel = findViewById(R.id.play_volumSeek);

		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		replayButton = (ImageButton) findViewById(R.id.repaly);
		replayButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		forwardButton = (ImageButton) findViewById(R.id.forward);
		forwardButton.setOnClickListener(this);
		volumeButton = (ImageButton) findViewById(R.id.volum);
		volumeButton.setOnClickListener(this);
		volumeCloseButton = (ImageButton) findViewById(R.id.play_volumcontrol_close);
		volumeCloseButton.setOnClickListener(this);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Current music volume as a whole percentage by integer division; for example 7 of 15
		// gives 700/15 = 46. volumeBar and its label use the same 0 to 100 scale.
		int percentage = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
				/ max;

		volumeTipsText = (TextView) findViewById(R.id.playTxtVolumTips);
		volumeTipsText.setText("音量：" + String.valueOf(percentage));

		volumeBar = (SeekBar) findViewById(R.id.volumSeek);
		volumeBar.setOnSeekBarChangeListener(this);
		volumeBar.setMax(100);
		volumeBar.setProgress(percentage);

		videoView = (VideoView) findViewById(R.id.player);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);

		frameTouchView = findViewById(R.id.frameTouch);
		frameTouchView.setOnClickListener(this);

		progressBar = (SeekBar) findViewById(R.id.progress);
		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setMax(100);
		progressBar.setProgress(0);

		timeText = (TextView) findViewById(R.id.txtTime);
		totalTimeText = (TextView) findViewById(R.id.txtTotalTime);

		// Without extras playUrl stays null and the activity finishes below; the default title is
		// applied only when extras exist.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			playUrl = extras.getString("playUrl");
			playTitle = extras.getString("playTitle");
			playDescription = extras.getString("playDescription");
			hideDownloadButton = extras.getBoolean("playHideDownLoadBtn");
			orientation = extras.getString("playOrientation");
			if (orientation != null
					&& "lan".equals(orientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			if (playTitle == null)
				playTitle = "网考直通车";

			getSupportActionBar().setTitle(playTitle);
		}

		if (playUrl == null) {
			Toast.makeText(PlayActivity.this, "播放视频出错", Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			// The cache file name is the URL text after its last '/', so ".../v/a.mp4" looks for
			// "a.mp4" under the cache path plus DownloadTask.saveDir.
			int end = playUrl.lastIndexOf('/');
			String part = playUrl.substring(end + 1);
			File file = new File(FileCache.getInstance().getCachePath() + DownloadTask.saveDir
					+ part);
			cached = FileCache.getInstance().exists(file);

			if (cached) {
				Uri uri = Uri.parse(FileCache.getInstance().getCachePath() + DownloadTask.saveDir
						+ part);
				videoView.setVideoURI(uri);
			} else {
				Uri uri = Uri.parse(playUrl);
				videoView.setVideoURI(uri);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Also hidden when the launcher passed playHideDownLoadBtn as true.
		if (!cached && !hideDownloadButton) { // 本地没有缓存则显示下载
			menu.add("下载").setIcon(R.drawable.actionbar_download_icon)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// These titles are what onOptionsItemSelected compares against, so the strings in both
		// methods must stay identical.
		if ("por".equals(orientation)) {
			menu.add("全屏").setIcon(R.drawable.video_fullscreen)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else if ("lan".equals(orientation)) {
			menu.add("竖屏").setIcon(R.drawable.video_zoomout)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		videoView = null;
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false reports the error as unhandled here, so the player's default error
		// handling applies.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by title. The orientation item flips its own title and icon so the
		// next tap requests the other orientation. The download item queues a HistoryItem built
		// from the current URL, title and description, and an item titled like playTitle closes
		// the screen. Anything else goes to the base class; handled items return true.
		if (item.getTitle().equals("全屏")) {
			item.setTitle("竖屏");
			item.setIcon(R.drawable.video_zoomout);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (item.getTitle().equals("竖屏")) {
			item.setTitle("全屏");
			item.setIcon(R.drawable.video_fullscreen);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (item.getTitle().equals("下载")) {
			HistoryItem historyItem = HistoryItem.create(playUrl, playTitle,
					playDescription);
			DownloadManager.getInstance().enqueue(historyItem);
		} else if (item.getTitle().equals(playTitle)) {
			finish();
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.equals(progressBar)) {
			// Converts the 0 to 100 bar position to milliseconds and clamps it; for example
			// duration 200000 and progress 30 give 60000. It also runs for programmatic changes
			// and only records the target; onStopTrackingTouch posts 106 afterwards.
			currentPosition = duration * progress / 100;
			if (currentPosition > duration) {
				currentPosition = duration;
			} else if (currentPosition < 0) {
				currentPosition = 0;
			}
		} else if (seekBar.equals(volumeBar)) {
			// Here the new value only updates the label; the stream volume is set when the drag
			// ends.
			volume = progress;
			volumeTipsText.setText("音量：" + String.valueOf(volume));
		}
	}

	@Override
	protected void onStart() {
		// Posted on every start, including each return after onStop; it is the same message the
		// play button sends.
		handler.obtainMessage(100).sendToTarget();
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dragging the progress bar stops any queued 105. Dragging either bar cancels pending 107,
		// and onStopTrackingTouch schedules it again.
		if (seekBar.equals(progressBar))
			handler.removeMessages(105);
		handler.removeMessages(107);
	}

	@Override
	protected void onStop() {
		// The position is read before stopPlayback so it is kept in currentPosition after the
		// player is stopped.
		currentPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.equals(progressBar)) {
			handler.obtainMessage(106).sendToTarget();
		} else if (seekBar == volumeBar) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Maps the 0 to 100 value back to the stream's steps by integer division; for example
			// max 15 and volume 46 give 690/100 = 6.
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume
							/ 100, 0);
		}
		handler.sendEmptyMessageDelayed(107, 8000);
	}

	/**
	 * Never assigned in this class; while it is 0, onProgressChanged maps every bar position to 0
	 * ms.
	 */
	int duration;

	VideoView videoView;

	private String playUrl;
	private String playTitle;
	private boolean hideDownloadButton = false;
	private String playDescription;

	/**
	 * Created as a field initializer, so it exists before onCreate and before onStart posts to it;
	 * it is given a reference to this activity.
	 */
	Handler handler = new PlayHandler(this);

}

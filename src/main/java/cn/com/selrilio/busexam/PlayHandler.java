package cn.com.selrilio.busexam;

import android.os.Handler;
import android.os.Message;

/**
 * PlayActivity's messages: 100 play (its ticks set the total time), 101 pause, 102 replay, 103 back, 104 forward, 105 tick,
 * 106 seek to the dragged position, 107 hide and 108 show the control bar.
 */
class PlayHandler extends Handler {
	static final int STEP = 10000;
	final PlayActivity activity;

	PlayHandler(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.videoView == null)
			return;
		switch (msg.what) {
		case 100:
			activity.videoView.start();
			activity.updateControls(PlaybackState.Playing);
			removeMessages(105);
			sendEmptyMessage(105);
			removeMessages(107);
			sendEmptyMessageDelayed(107, 8000);
			break;
		case 101:
			activity.videoView.pause();
			removeMessages(105);
			activity.updateControls(PlaybackState.Pause);
			break;
		case 102:
			activity.videoView.seekTo(0);
			sendEmptyMessage(100);
			break;
		case 103:
			activity.videoView.seekTo(Math.max(0, activity.videoView.getCurrentPosition() - STEP));
			break;
		case 104:
			activity.videoView.seekTo(Math.min(activity.duration, activity.videoView.getCurrentPosition() + STEP));
			break;
		case 105:
			// The duration is known only once the video is prepared, so each tick reads it.
			activity.duration = activity.videoView.getDuration();
			activity.totalTimeText.setText(activity.formatTime(activity.duration));
			int position = activity.videoView.getCurrentPosition();
			activity.timeText.setText(activity.formatTime(position));
			if (activity.duration > 0)
				activity.progressBar.setProgress((int) ((long) position * 100 / activity.duration));
			sendEmptyMessageDelayed(105, 1000);
			break;
		case 106:
			activity.videoView.seekTo(activity.currentPosition);
			removeMessages(105);
			sendEmptyMessage(105);
			break;
		case 107:
			activity.hideControlBar();
			break;
		case 108:
			activity.showControlBar();
			break;
		}
	}
}

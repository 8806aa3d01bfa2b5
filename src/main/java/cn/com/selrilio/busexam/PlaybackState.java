/*
 * Player states that PlayHandler passes to PlayActivity.updateControls.
 */
package cn.com.selrilio.busexam;

enum PlaybackState {
	None, Playing, Pause, Complete
}

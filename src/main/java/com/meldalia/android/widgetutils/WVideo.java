/*
 * Fills the widget with a VideoView set to the widget's url. Playback starts and pauses only when
 * the remote methods are called, and the start mode is kept for the caller.
 */
package com.meldalia.android.widgetutils;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.meldalia.android.beans.Widgets;

/**
 * A video widget, played from its url.
 */
public class WVideo extends Widget {
	private VideoView video;
	private String startVideo;

	public WVideo(Context context, Widgets widget) {
		super(context);
		// Kept as given, not checked.
		startVideo = widget.getStart();
		video = new VideoView(context);
		video.setVideoURI(Uri.parse(widget.getUrl()));
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void startVideoRemote() {
		video.start();
	}

	public void pauseVideoRemote() {
		video.pause();
	}

	/** "auto" or "manual". */
	public String getStartVideo() {
		return startVideo;
	}
}

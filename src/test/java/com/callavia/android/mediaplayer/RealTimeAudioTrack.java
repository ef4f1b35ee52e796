package com.callavia.android.mediaplayer;

import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack reports every written frame as played at once, so a clip ends as soon as
 * the player has written it; this one plays written frames at the track's sample rate on
 * Robolectric's clock, while the track is playing, as a device does.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
  @RealObject private AudioTrack track;
  private long playedFrames;
  private long lastUptime = -1;

  @Implementation
  @Override
  protected int getPlaybackHeadPosition() {
    long now = SystemClock.uptimeMillis();
    if (lastUptime >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
      playedFrames += (now - lastUptime) * track.getSampleRate() / 1000;
    }
    lastUptime = now;
    playedFrames = Math.min(playedFrames, super.getPlaybackHeadPosition());
    return (int) playedFrames;
  }

  @Implementation
  @Override
  protected void flush() {
    super.flush();
    playedFrames = 0;
  }
}

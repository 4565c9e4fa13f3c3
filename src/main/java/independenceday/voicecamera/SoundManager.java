/*
 * Wraps a SoundPool for the voice hints plus AudioManager volume access. loadAllSounds must run
 * before any play or stop call, since it creates the pool. loadSound clears the loaded flag and
 * SoundLoadListener sets it again when a load completes, so playSound returns 0 without playing
 * until then.
 */
package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
  private SoundPool soundPool;
  private Context context;
  public boolean loaded;
  public int soundLeft;
  public int soundRight;
  public int soundUp;
  public int soundDown;
  public int soundHoldStill;
  public int soundHoldStillFast;

  SoundManager(Context context) {
    this.context = context;
  }

  public void loadAllSounds() {
    resetSoundPool();

    soundLeft = loadSound(R.raw.s_left);
    soundRight = loadSound(R.raw.s_right);
    soundUp = loadSound(R.raw.s_up);
    soundDown = loadSound(R.raw.s_down);
    soundHoldStill = loadSound(R.raw.s_holdstillsmile);
    soundHoldStillFast = loadSound(R.raw.s_holdstillsmile_fast);
  }

  /**
   * Returns the pool's sample id, which callers pass to playSound.
   */
  public int loadSound(int resId) {
    loaded = false;
    return(soundPool.load(context, resId, 1));
  }

  @SuppressLint("WrongConstant")
  public void setStreamVolume(int stream, int value) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.setStreamVolume(stream, value, 0);
  }

  /**
   * Plays at full left and right volume, priority 1, no loop, normal rate; the returned stream id
   * is what stopSound needs, and 0 means nothing played.
   */
  public int playSound(int soundId) {
    if(loaded)
      return(soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f));
    else
      return(0);
  }

  public void stopSound(int id) {
    soundPool.stop(id);
  }

  /**
   * Releasing first means repeated loadAllSounds calls do not keep old pools; every earlier sample
   * and stream id stops being valid.
   */
  public void resetSoundPool() {
      releasePool();
      createSoundPool();
  }

  public void releasePool() {
    if(soundPool != null) {
      soundPool.release();
      soundPool = null;
    }
  }

  public void createSoundPool() {
    // Up to 4 streams at the same time on the music stream.
    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    SoundLoadListener listener = new SoundLoadListener(SoundManager.this);
    soundPool.setOnLoadCompleteListener(listener);
  }

  @SuppressLint("WrongConstant")
  public int getStreamMaxVolume(int stream) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    return(audioManager.getStreamMaxVolume(stream));
  }

  @SuppressLint("WrongConstant")
  public int getStreamVolume(int stream) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    return(audioManager.getStreamVolume(stream));
  }
}

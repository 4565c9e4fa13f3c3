/*
 * Sets the owning SoundManager's loaded flag whenever the SoundPool reports any sample finished,
 * whatever its status.
 */
package independenceday.voicecamera;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
  final SoundManager manager;

  SoundLoadListener(SoundManager manager) {
    this.manager = manager;
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    manager.loaded = true;
  }
}

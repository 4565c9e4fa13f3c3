/*
 * Plays AudioManager's FX_FOCUS_NAVIGATION_RIGHT sound effect each time the camera calls
 * onShutter, at the moment the picture is taken.
 */
package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

class ShutterSoundCallback implements Camera.ShutterCallback {
    final MainActivity activity;

    ShutterSoundCallback(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onShutter() {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
    }
}

/*
 * Plays the configured beep and vibration after a read. updatePrefs must run before
 * playBeepSoundAndVibrate, since both flags start false and nothing plays until then.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import br.com.tellevia.framework.mobile.camera.TelleviaConfigScanner;

/**
 * Beep and vibration on a successful read. The Activity is only used when the configuration
 * asks for a beep or a vibration, so a silent configuration may pass null.
 */
public final class BeepManager {

    /**
     * Milliseconds, the unit Vibrator.vibrate takes.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private final int idBeep;
    private final TelleviaConfigScanner conf;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity, int idBeep, TelleviaConfigScanner conf) {
        this.activity = activity;
        this.idBeep = idBeep;
        this.conf = conf;
    }

    /**
     * Reads the flags again. The beep is skipped while the ringer is silent or on vibrate.
     */
    public void updatePrefs() {
        // The ringer mode is read at each call, so a later switch to silent takes effect only
        // after updatePrefs runs again.
        playBeep = conf.playBeepOnDecoded && somNormal();
        vibrate = conf.vibrateOnDecoded;
        // The player is created once and kept across calls, even if the beep is turned off later.
        if (playBeep && mediaPlayer == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // create returns null when the resource cannot be played, a case the null check in
            // playBeepSoundAndVibrate covers.
            mediaPlayer = MediaPlayer.create(activity, idBeep);
        }
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            // Rewinds, so a repeated beep always starts from the beginning.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private boolean somNormal() {
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}

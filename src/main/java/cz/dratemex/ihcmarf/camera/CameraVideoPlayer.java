/*
 * Plays a camera's stream URL with MediaPlayer. The constructor calls prepare, which sets the data
 * source and listeners and starts asynchronous preparation; onPrepared then starts playback, while
 * the other callbacks only log. The player can be prepared again in place, or released, after
 * which prepare creates a new one.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import cz.dratemex.ihcmarf.model.Camera;

public class CameraVideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
    private MediaPlayer player;
    private Context context;
    private Camera camera;

    public CameraVideoPlayer(Context context, Camera camera) {
        this.context = context;
        this.camera = camera;
        prepare();
    }

    public void prepare() {
        if (player == null)
            player = new MediaPlayer();
        else {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted.
            stop();
            reset();
        }
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, Uri.parse(camera.streamUrl));
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setOnSeekCompleteListener(this);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null)
            player.stop();
    }

    public void reset() {
        if (player != null)
            player.reset();
    }

    public void release() {
        if (player != null)
            player.release();
        // Nulled so a later prepare builds a fresh MediaPlayer instead of touching the released
        // one.
        player = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.e("onBufferingUppdate", "percent: " + percent);
    }

    public void onPrepared(MediaPlayer mediaplayer) {
        try {
            player.start();
            Log.e("onPrepared", "after prepareAsync");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Log.e("mediaPlayer onError", "what: " + what + ", extra: " + extra);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    public void onCompletion(MediaPlayer mediaplayer) {
        Log.e("onCompletion", "mp");
    }

    public void onSeekComplete(MediaPlayer mp) {
        Log.e("onSeekComplete", "mp");
    }
}

/*
 * Plays the live stream from R.string.live_stream_url full screen in a VideoView with playback
 * controls, with a progress bar shown until the stream is ready and during buffering. onCreate
 * finds the views, requests audio focus and starts playback when focus is granted, then installs
 * prepared, info, error and completion listeners. Error and completion both stop playback and
 * release focus, and completion also opens MainActivity. onPause stops playback, releases focus
 * and finishes the activity, so leaving the screen ends the stream instead of keeping it in the
 * background.
 */
package com.cylanex.apps.goldmynetv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

public class PlayerActivity extends Activity {

    private static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Both views are looked up in onCreate and then read by every listener below, so none of those
     * listeners can work before onCreate has set them.
     */
    VideoView videoView;
    ProgressBar loading;
    /**
     * Null until onCreate fetches the system service; requestAudioFocus and abandonAudioFocus
     * dereference it, so they must not run earlier.
     */
    public AudioManager audioManager = null;
    public boolean isPlaying = false;
    /**
     * The same listener object goes to both requestAudioFocus and abandonAudioFocus, because the
     * focus request is identified by it; only permanent loss pauses the video, transient losses
     * are just logged, and nothing resumes playback when focus returns.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudio focus changed");
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                videoView.pause();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = (VideoView) findViewById(R.id.videoView);
        loading = (ProgressBar) findViewById(R.id.progressBar);

        //Get audio manager
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Keeps the progress bar drawn above its sibling views while the stream loads.
        loading.bringToFront();
        videoView.setVideoURI(Uri.parse(getString(R.string.live_stream_url)));
        videoView.setMediaController(new MediaController(this));

        //Request audiofocus
        if(requestAudioFocus()) {
            Log.d(TAG, "AUDIO FOCUS REQUEST GRANTED");
            videoView.start();
            videoView.requestFocus();
            // Show the video view
            videoView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "AUDIO FOCUS REQUEST COULD NOT BE GRANTED");
        }

        /*
            This is called when the Video is prepared for playing.
         */
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // Hide the progress bar
                loading.setVisibility(View.GONE);
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
                    {
                        mediaPlayer.start();
                        loading.setVisibility(View.GONE);
                    }
                });
                //Set the listeners
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Buffering start shows the spinner and buffering end hides it again;
                        // returning false reports the event as not handled.
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                            loading.setVisibility(View.VISIBLE);
                        }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                            loading.setVisibility(View.GONE);
                        }
                        Log.d("MyMediaPlayer", "mediaplayer has info");
                        return false;
                    }
                });
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                abandonAudioFocus();
                // Codes without a case below leave the message empty, so the log line and toast
                // then carry no text; the extra code is never used.
                String error_msg = "";
                switch(what)
                {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        error_msg = "MEDIA_ERROR_IO";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        error_msg = "MEDIA ERROR MALFORMED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        error_msg = "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK";
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        error_msg = "MEDIA ERROR SERVER DIED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        error_msg = "MEDIA ERROR TIMED OUT";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        error_msg = "MEDIA ERROR UNKNOWN";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        error_msg = "MEDIA ERROR UNSUPPORTED";
                        break;
                    default:
                        break;
                }
                Log.e(TAG, error_msg);
                Toast.makeText(PlayerActivity.this, error_msg, Toast.LENGTH_LONG).show();
                // Returning false leaves the error unhandled, so VideoView's own error handling
                // still runs after this.
                return false;
            }
        });

        /*
            This is called when the end of a media source has been reached
            during playback.
         */
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.stopPlayback();
                abandonAudioFocus();
                // Once MainActivity starts, this activity is paused, and onPause then finishes it.
                Intent it =   new Intent(PlayerActivity.this, MainActivity.class);
                startActivity(it);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped and focus released before finish, so leaving the screen for any
        // reason ends the stream rather than keeping it paused in the background.
        videoView.stopPlayback();
        abandonAudioFocus();
        finish();
    }

    /*
        To requests for audio focus. This will stop any other audio applications that may be running.
     */
    private boolean requestAudioFocus()
    {
        boolean result = true;

        Log.i(TAG, "equesting audio focus");

        // Asks for long-term focus on the music stream; any result other than
        // AUDIOFOCUS_REQUEST_GRANTED makes the method return false.
        int res = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if(res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            result = false;
        }
        else
        {
            Log.i(TAG, "focus gained");
        }

        return result;
    }

    /*
        Remember to release the audio focus when the activity stops
     */
    private void abandonAudioFocus()
    {
        // Called from the error and completion listeners and from onPause, so it can run more than
        // once for a single playback.
        audioManager.abandonAudioFocus(focusListener);
    }

}

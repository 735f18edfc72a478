/*
 * Plays the live stream inside a retained fragment, using a VideoView and progress bar found in
 * the host activity and a MediaController for user controls. Each time the activity is created,
 * onActivityCreated sets the stream URI, requests audio focus, starts playback when focus is
 * granted, and installs prepared, error and completion listeners. Error and completion stop the
 * player and give up focus, and the error path also shows a toast with a readable label. While
 * visible, the screen may rotate with the full sensor, and onDestroy releases focus.
 */
package com.cylanex.apps.goldmynetv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cylanex.apps.goldmynetv.R;

public class PlayerFragment extends Fragment {

    /**
     * These views come from the host activity's layout, not from the view inflated in
     * onCreateView.
     */
    VideoView videoView;
    ProgressBar loading;
    private Context context;
    public boolean playing;
    private static final String TAG = AboutFragment.class.getCanonicalName();
    public AudioManager audioManager = null;
    /**
     * Only permanent loss pauses the view; transient losses are just logged, and playback is not
     * resumed when focus comes back.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives activity recreation such as rotation: onCreate and
        // onDestroy then run once for the fragment's life, while onActivityCreated runs again for
        // each new activity, finding the views again and requesting focus again.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs when the fragment is finally removed, not on
        // each rotation.
        abandonAudioFocus();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshed on every call of this method; it holds the application context used for the
        // audio service and the error toasts.
        context = getActivity().getApplicationContext();
        videoView = (VideoView) getActivity().findViewById(R.id.videoView);
        loading = (ProgressBar) getActivity().findViewById(R.id.progressBar);

        //Get audio manager
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        loading.bringToFront();
        videoView.setVideoURI(Uri.parse(getString(R.string.live_stream_url)));
        // Attaches on-screen playback controls to the view.
        videoView.setMediaController(new MediaController(context));

        //Request audiofocus to use the speaker
        if(requestAudioFocus())
        {
            Log.d(TAG, "AUDIO FOCUS REQUEST GRANTED");
            videoView.start();
            videoView.requestFocus();
        }
        else
        {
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
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        // Hide the progress bar
                        loading.setVisibility(View.GONE);
                        mediaPlayer.start();
                    }
                });
                // Info events are ignored, so buffering does not show the spinner again.
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stops playback and releases focus before building the message; codes without a
                // case fall to Unknown error, and returning false leaves VideoView's own error
                // handling to run.
                videoView.stopPlayback();
                abandonAudioFocus();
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
                        error_msg = "Unknown error";
                        break;
                }
                Log.d(TAG, error_msg);
                Toast.makeText(context, error_msg, Toast.LENGTH_LONG).show();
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
                // The end of the stream releases the player and focus; nothing restarts playback.
                videoView.stopPlayback();
                abandonAudioFocus();
            }
        });
    }

    private boolean requestAudioFocus()
    {
        boolean result = true;

        Log.i(TAG, "requesting audio focus");



        // Long-term music-stream focus under focusListener; any result other than granted gives
        // false.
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

    private boolean abandonAudioFocus()
    {
        boolean result = false;

        Log.i(TAG, "abandoning audio focus");

        // True only when the system reports the abandon as granted; onDestroy and the listeners
        // ignore the result.
        int res = audioManager.abandonAudioFocus(focusListener);

        if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            result = true;
        }

        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated here, and onActivityCreated then finds its views through the
        // activity.
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While visible, the screen follows the full sensor, unlike HomeFragment, which locks to
        // portrait; the null check covers calls made before the fragment is attached.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }
}

/*
 * Drives the home screen: an inline view of the live stream, a button that pauses and resumes it,
 * a button that opens the full-screen PlayerActivity, and links to news, social pages and a
 * contact screen. onActivityCreated finds all views through the host activity, routes all seven
 * clicks to onClick, requests audio focus, starts the stream when focus is granted, and installs
 * the player listeners. The playing flag, the button icon and the spinner are kept in step by
 * pauseVideo, resumeVideo and stopVideo. The media, full-screen and news actions first check
 * GoldMyneTVApplication.isConnected and only show a toast when offline. Focus is released on
 * error, completion and onDestroy.
 */
package com.cylanex.apps.goldmynetv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cylanex.apps.goldmynetv.GoldMyneTVApplication;
import com.cylanex.apps.goldmynetv.PlayerActivity;
import com.cylanex.apps.goldmynetv.R;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Every view here is found through the host activity rather than through this fragment's own
     * view, so these IDs must exist in the activity's view tree once onActivityCreated runs.
     */
    FloatingActionButton btnFullScreen, btnMedia;
    LinearLayout llNews, llFacebook, llTwitter, llInstagram, llContact;
    /**
     * Application context, set in onActivityCreated and used for toasts, intents, the connectivity
     * check and the audio service; null before that.
     */
    private Context context;
    VideoView videoView;
    ProgressBar loading;
    public AudioManager audioManager = null;
    /**
     * Focus loss goes through pauseVideo rather than pausing the view directly, so the playing
     * flag and the button icon stay in step with the paused stream.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudio focus changed");
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pauseVideo();
            }
        }
    };
    /**
     * Starts true, so the first tap on btnMedia pauses; pauseVideo and stopVideo set it to false
     * and resumeVideo sets it to true.
     */
    private boolean playing = true;
    private static final String TAG = HomeFragment.class.getCanonicalName();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        getActivity().setTitle(R.string.app_name);
        btnMedia = (FloatingActionButton) getActivity().findViewById(R.id.btnMedia);
        btnFullScreen = (FloatingActionButton) getActivity().findViewById(R.id.btnFullScreen);
        llNews = (LinearLayout) getActivity().findViewById(R.id.llNews);
        llFacebook = (LinearLayout) getActivity().findViewById(R.id.llFacebook);
        llTwitter = (LinearLayout) getActivity().findViewById(R.id.llTwitter);
        llInstagram = (LinearLayout) getActivity().findViewById(R.id.llInstagram);
        llContact = (LinearLayout) getActivity().findViewById(R.id.llContact);
        videoView = (VideoView) getActivity().findViewById(R.id.videoView);
        loading = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        //set click listeners
        btnMedia.setOnClickListener(this);
        btnFullScreen.setOnClickListener(this);
        llNews.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llTwitter.setOnClickListener(this);
        llInstagram.setOnClickListener(this);
        llContact.setOnClickListener(this);

        //Get audio manager
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        loading.bringToFront();
        videoView.setVideoURI(Uri.parse(getString(R.string.live_stream_url)));
        //Request audiofocus to play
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
                // Starts the player once the stream is ready and hides the spinner; a later change
                // of video size restarts the player and hides the spinner again.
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
                // This info listener ignores every event, so buffering does not bring the spinner
                // back.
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
                // The spinner is hidden first so it does not stay over a stopped player; codes
                // without a case fall to the default branch and show Unknown error.
                loading.setVisibility(View.GONE);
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
                // A finished stream hides the spinner, releases the player and gives up focus.
                loading.setVisibility(View.GONE);
                videoView.stopPlayback();
                abandonAudioFocus();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout becomes part of the activity's view tree before onActivityCreated,
        // which is why the lookups there can go through getActivity().
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives up focus when the fragment is destroyed; the boolean result of abandonAudioFocus
        // is ignored.
        abandonAudioFocus();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        BrowserFragment newsFragment;
        ContactFragment contactFragment;

        switch (v.getId()) {
            case R.id.btnMedia:
                // With a connection, the button toggles on the playing flag: true calls pauseVideo
                // and false calls resumeVideo; when offline it only shows a toast and the state
                // stays unchanged.
                if (GoldMyneTVApplication.isConnected(context)) {
                    if (playing) {
                        pauseVideo();
                    } else {
                        resumeVideo();
                    }
                } else {
                    Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnFullScreen:
                if (GoldMyneTVApplication.isConnected(context)) {
                    // PlayerActivity requests AUDIOFOCUS_GAIN itself, which takes focus away from
                    // focusListener here, so the inline stream is paused through pauseVideo while
                    // the full-screen player runs.
                    Intent playerIntent = new Intent(context, PlayerActivity.class);
                    startActivity(playerIntent);
                } else {
                    Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llNews:
                if (GoldMyneTVApplication.isConnected(context)) {
                    // The inline stream is stopped before the swap, and the news URL and title
                    // travel to BrowserFragment in its arguments under the keys URL and TITLE;
                    // addToBackStack lets Back return to this screen.
                    stopVideo();
                    newsFragment = new BrowserFragment();
                    bundle = new Bundle();
                    bundle.putString("URL", getString(R.string.news_url));
                    bundle.putString("TITLE", getString(R.string.news));
                    newsFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainContent, newsFragment, "home")
                            .addToBackStack(null)
                            .commit();
                } else {
                    Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llFacebook:
                stopVideo();
                // getPackageInfo throws when the named app package is not installed, and the catch
                // then opens the web page instead; because any Exception is caught, a failure to
                // start the app link also falls back to the web page.
                try {
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/1000000000000001")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://facebook.com/ExampleChannel-1000000000000001")));
                }
                break;
            case R.id.llTwitter:
                stopVideo();
                try {
                    // Same app-or-web fallback as above, for a different app package.
                    getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?screen_name=examplechannel")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/#!/examplechannel")));
                }
                break;
            case R.id.llInstagram:
                stopVideo();
                try {
                    // Same fallback pattern, but here both links are web addresses; the first one
                    // is used when the app package is present.
                    getActivity().getPackageManager().getPackageInfo("com.instagram.android", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/_u/examplechannel")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/examplechannel")));
                }
                break;
            case R.id.llContact:
                // Contact needs no connection check; the stream is stopped and ContactFragment
                // replaces this fragment with a back-stack entry.
                stopVideo();
                contactFragment = new ContactFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainContent, contactFragment, "home")
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                break;
        }
    }

    private void resumeVideo() {
        // The spinner is shown because resuming reopens the stream; onPrepared hides it once the
        // player is ready again.
        loading.setVisibility(View.VISIBLE);
        playing = true;
        videoView.resume();
        btnMedia.setImageResource(R.mipmap.ic_pause_black_48dp);
    }

    private void pauseVideo() {
        // Pausing keeps the current player; the icon switches to play, which is the action of the
        // next btnMedia tap.
        loading.setVisibility(View.GONE);
        playing = false;
        videoView.pause();
        btnMedia.setImageResource(R.mipmap.ic_play_arrow_black_48dp);
    }

    private void stopVideo() {
        // Unlike pauseVideo, this also releases the player through stopPlayback; playing becomes
        // false, so the next btnMedia tap goes to resumeVideo.
        loading.setVisibility(View.GONE);
        playing = false;
        videoView.pause();
        videoView.stopPlayback();
        btnMedia.setImageResource(R.mipmap.ic_play_arrow_black_48dp);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is locked to portrait whenever this page becomes visible; getActivity() can
        // be null when the hint arrives before attachment, hence the check.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private boolean requestAudioFocus()
    {
        boolean result = true;

        Log.i(TAG, "requesting audio focus");



        // Requests long-term focus on the music stream with the shared focusListener; any result
        // other than granted returns false.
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

        // Returns true only when the system reports the abandon as granted; no caller in this
        // class reads the result.
        int res = audioManager.abandonAudioFocus(focusListener);

        if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            result = true;
        }

        return result;
    }
}

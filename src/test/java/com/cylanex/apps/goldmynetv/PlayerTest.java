/*
 * Robolectric tests of the full-screen PlayerActivity and of the PlayerFragment shown from
 * MainActivity's menu. They cover the stream starting, the spinner following buffering events,
 * stopping on completion or pause, error toasts, audio-focus release and the orientation each
 * screen requests. HomeTest's prepared player and focus check are reused.
 */
package com.cylanex.apps.goldmynetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import com.cylanex.apps.goldmynetv.fragments.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playerActivityPlaysTheStream() throws Exception {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        View spinner = activity.findViewById(R.id.progressBar);
        assertEquals(activity.getString(R.string.live_stream_url), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        MediaPlayer mediaPlayer = HomeTest.preparedPlayer();
        // Once the prepared callback has run, info events drive the spinner: buffering start shows
        // it, and buffering end hides it.
        video.getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(View.GONE, spinner.getVisibility());
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, spinner.getVisibility());

        // Completion stops the video and starts MainActivity.
        video.getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        video.getOnErrorListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
        // As on the home screen, the error constant's name is toasted with spaces, and audio focus
        // is released.
        assertEquals("MEDIA ERROR TIMED OUT", ShadowToast.getTextOfLatestToast());
        HomeTest.assertFocusReleased(activity);
    }

    @Test
    public void leavingPlayerActivityStopsAndFinishes() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        // Pausing the activity both stops the video and finishes the activity.
        controller.pause();
        assertEquals(ShadowVideoView.STOP,
                shadowOf((VideoView) controller.get().findViewById(R.id.videoView)).getCurrentVideoState());
        assertTrue(controller.get().isFinishing());
    }

    static Fragment showPlayerFragment(MainActivity activity) {
        // clickMenuItem goes through onOptionsItemSelected, which returns true for action_player;
        // idling then runs the replace committed there.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_player));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    @Test
    public void menuShowsThePlayerFragment() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = new RoboMenu(activity);
        // RoboMenu lets the real menu resource be inflated, so the item title can be checked.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Live TV", menu.findItem(R.id.action_player).getTitle());
        assertTrue(showPlayerFragment(activity) instanceof PlayerFragment);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(activity.getString(R.string.live_stream_url), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // In the fragment, completion also stops the video and releases audio focus.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        HomeTest.assertFocusReleased(activity.getApplicationContext());
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_IO, 0);
        // Unlike the home screen and PlayerActivity, the fragment toasts the constant name with
        // underscores.
        assertEquals("MEDIA_ERROR_IO", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationHints() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // After onCreate, the home fragment sits in mainContent; making it visible requests
        // portrait, while the player fragment requests full-sensor rotation.
        activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).setUserVisibleHint(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        showPlayerFragment(activity).setUserVisibleHint(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }
}

/*
 * Robolectric tests of the home screen MainActivity shows at launch: the stream's VideoView, the
 * play/pause and full-screen buttons, the spinner, error toasts, and the rows opening News,
 * Contact and social pages. JUnit builds a new instance for each test method, so every test gets a
 * fresh activity from the fields. The static helpers fake an offline network, a prepared
 * MediaPlayer and an audio-focus check, and PlayerTest reuses them.
 */
package com.cylanex.apps.goldmynetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylanex.apps.goldmynetv.fragments.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Built with the test instance, so any shadow setting that must affect onCreate needs the
     * activity rebuilt afterwards, as noAudioFocusNoStart does.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
    ImageButton btnMedia = activity.findViewById(R.id.btnMedia);

    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, GoldMyneTVApplication.isConnected returns false, which drives
        // the offline toasts checked below.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static MediaPlayer preparedPlayer() throws Exception {
        // The shadow player looks up media info per data source, so "stream" is registered before
        // setDataSource and prepare are called.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("stream"), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource("stream");
        mediaPlayer.prepare();
        return mediaPlayer;
    }

    static void assertFocusReleased(Context context) {
        ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // Passes when the listener given up last is the one from the latest focus request, meaning
        // the focus that was asked for was released.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    int icon() {
        // Compares by the resource id the drawable was created from, so tests can check which
        // mipmap icon is showing.
        return shadowOf(btnMedia.getDrawable()).getCreatedFromResId();
    }

    int spinner() {
        return activity.findViewById(R.id.progressBar).getVisibility();
    }

    @Test
    public void startPlaysTheLiveStream() throws Exception {
        assertEquals("GoldMyne TV", activity.getTitle());
        assertEquals(activity.getString(R.string.live_stream_url), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.mipmap.ic_pause_black_48dp, icon());
        video.getOnPreparedListener().onPrepared(preparedPlayer());
        assertEquals(View.GONE, spinner());
    }

    @Test
    public void noAudioFocusNoStart() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        activity = Robolectric.setupActivity(MainActivity.class);
        video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(activity.getString(R.string.live_stream_url), video.getVideoURIString());
        // The URI is still set, but -1 shows that the shadow recorded no start, pause, resume or
        // stop.
        assertEquals(-1, video.getCurrentVideoState());
    }

    @Test
    public void playPause() {
        // Each click toggles playback: pause shows the play icon, and resume shows the pause icon
        // and the spinner again.
        btnMedia.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.mipmap.ic_play_arrow_black_48dp, icon());
        btnMedia.performClick();
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        assertEquals(R.mipmap.ic_pause_black_48dp, icon());
        assertEquals(View.VISIBLE, spinner());

        goOffline();
        // Offline, the click is refused even while playing, so the state and the icon stay at
        // resume.
        btnMedia.performClick();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        assertEquals(R.mipmap.ic_pause_black_48dp, icon());
    }

    @Test
    public void fullScreen() {
        activity.findViewById(R.id.btnFullScreen).performClick();
        // getNextStartedActivity removes the intent it returns, so the later assertNull sees only
        // the offline click.
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        goOffline();
        activity.findViewById(R.id.btnFullScreen).performClick();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mediaErrorShowsItsName() {
        // The error callback hides the spinner, stops playback, releases audio focus and toasts
        // the error constant's name with spaces; a code with no name, such as 12345, gives
        // "Unknown error".
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(View.GONE, spinner());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals("MEDIA ERROR SERVER DIED", ShadowToast.getTextOfLatestToast());
        assertFocusReleased(activity.getApplicationContext());
        video.getOnErrorListener().onError(null, 12345, 0);
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsOpensTheBrowser() {
        activity.findViewById(R.id.llNews).performClick();
        // Fragment commits run on the main looper, so it is idled before the swapped content is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the home screen stops the video, and the browser sets the title "News" and loads
        // news_url.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals("News", activity.getTitle());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.news_url), shadowOf(webView).getLastLoadedUrl());

        // Back pops the browser off the back stack, restoring the home title and removing the
        // WebView.
        activity.onBackPressed();
        assertEquals("GoldMyne TV", activity.getTitle());
        assertNull(activity.findViewById(R.id.webView));

        goOffline();
        activity.findViewById(R.id.llNews).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.webView));
    }

    @Test
    public void contactShowsTheDetails() {
        activity.findViewById(R.id.llContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        Fragment contact = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        assertTrue(contact instanceof ContactFragment);
        // The contact layout's first child is expected to be a TextView holding contact_details.
        assertEquals(activity.getString(R.string.contact_details), ((TextView) ((ViewGroup) contact.getView()).getChildAt(0)).getText().toString());
    }

    void assertOpens(int row, String url) {
        activity.findViewById(row).performClick();
        // Reading the intent also removes it, so each call checks only its own click; the first
        // row opened also stops the video.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void socialRowsOpenTheAppOrThePage() {
        assertOpens(R.id.llFacebook, "https://facebook.com/ExampleChannel-1000000000000001");
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertOpens(R.id.llTwitter, "https://twitter.com/#!/examplechannel");
        assertOpens(R.id.llInstagram, "http://instagram.com/examplechannel");

        // Registering these packages with the shadow package manager makes each row choose its app
        // URI instead of the web page.
        for (String app : new String[] {"com.facebook.katana", "com.twitter.android", "com.instagram.android"}) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(packageInfo);
        }
        assertOpens(R.id.llFacebook, "fb://page/1000000000000001");
        assertOpens(R.id.llTwitter, "twitter://user?screen_name=examplechannel");
        // With the app present, Instagram still gets an http URL, but through the _u path.
        assertOpens(R.id.llInstagram, "http://instagram.com/_u/examplechannel");
    }
}

/*
 * Before each test, builds a 1-second ffmpeg video in the output folder and an intent that opens
 * MusicBitSavedVideoActivity on its path. Where the device would act, the tests register media
 * info with ShadowMediaPlayer and call the VideoView's prepared listener themselves. They then
 * check the player controls, the wake lock, the share intents and the moves back to My Creation
 * and the start screen.
 */
package com.syneno.selfiecamera.mbitmusic;

import static com.syneno.selfiecamera.mbitmusic.Fixtures.clip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The saved-video screen, its share buttons and My Creation, with videos made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideoTest {
    /**
     * The output folder, the video in it and the intent that opens the saved screen on that video.
     */
    File output;
    File video;
    Intent open;

    @Before
    public void renderedVideo() throws Exception {
        // Cleared so the share uris are built under this test's storage root.
        Fixtures.forgetFileProviderRoots();
        output = new File(Environment.getExternalStorageDirectory(), "MusicBit/output");
        // Named Video_2 so that a Video_1 added later must sort before it in My Creation.
        video = clip(new File(output, "Video_2.mp4"), 1);
        open = new Intent(RuntimeEnvironment.getApplication(), MusicBitSavedVideoActivity.class).putExtra("videopath", video.getPath());
    }

    /**
     * The resource id a view's drawable was made from, which tells the play and pause icons apart.
     */
    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesAndShowsControlsAndDropsTheTemplateFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File template = new File(Environment.getExternalStorageDirectory(), "MusicBit/video_0");
        assertTrue(new File(template, "thumbs").mkdirs());
        // A non-empty template folder whose path, with a trailing slash, is kept under the "path"
        // preference; opening the saved screen must delete it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("path", template.getPath() + "/").apply();

        MusicBitSavedVideoActivity saved = Robolectric.buildActivity(MusicBitSavedVideoActivity.class, open).setup().get();
        assertFalse(template.exists());
        VideoView videoView = saved.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        assertEquals(video.getPath(), shadowVideo.getVideoPath());

        // The device's part: the player prepared on the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Handed to the VideoView's own prepared listener. The registered media info, 1000 ms with
        // no preparation delay, gives the duration the seek bar check reads.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        assertEquals(1000, ((SeekBar) saved.findViewById(R.id.seekVideo)).getMax());
        ImageView playPause = saved.findViewById(R.id.play_pause);
        assertEquals(R.drawable.pause, drawable(playPause));

        // Each tap toggles playback and swaps the icon.
        playPause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, drawable(playPause));
        playPause.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, drawable(playPause));

        View area = saved.findViewById(R.id.videorel);
        long now = SystemClock.uptimeMillis();
        // Each touch on the video area toggles the controls: the first hides the button and the
        // second shows it again.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, playPause.getVisibility());
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, playPause.getVisibility());
    }

    @Test
    public void screenIsKeptBrightOnlyWhileShown() {
        // The screen's wake lock is held while the activity is resumed and released on pause.
        ActivityController<MusicBitSavedVideoActivity> controller = Robolectric.buildActivity(MusicBitSavedVideoActivity.class, open).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void eachShareButtonOffersTheVideoThroughTheProvider() {
        MusicBitSavedVideoActivity saved = Robolectric.buildActivity(MusicBitSavedVideoActivity.class, open).setup().get();
        // Three buttons each aim at one app package. The last leaves the package null, so the
        // chooser is not limited to one app.
        int[] buttons = {R.id.facebookshare, R.id.whatsappshare, R.id.instashare, R.id.othershare};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            saved.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(saved).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The video goes out as a content uri from the app's provider, not as a file path.
            assertEquals("content", stream.getScheme());
            assertEquals("com.syneno.selfiecamera.mbitmusic.provider", stream.getAuthority());
            assertTrue(stream.getPath().endsWith("/MusicBit/output/Video_2.mp4"));
        }
    }

    @Test
    public void backOpensMyCreationWhichListsAndPlaysTheVideos() throws Exception {
        MusicBitSavedVideoActivity saved = Robolectric.buildActivity(MusicBitSavedVideoActivity.class, open).setup().get();
        // Back from the saved screen opens My Creation and finishes.
        saved.onBackPressed();
        Intent back = shadowOf(saved).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(saved.isFinishing());

        // Added before My Creation opens, so its list reads both files, sorted by name.
        clip(new File(output, "Video_1.mp4"), 1);
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, back).setup().get();
        ListView list = creations.findViewById(R.id.list_videos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Video_1.mp4", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Video_2.mp4", ((TextView) list.getChildAt(1)).getText().toString());
        // Tapping the second row must send the full path of Video_2 to the saved screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(creations).getNextStartedActivity();
        assertEquals(MusicBitSavedVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("videopath"));

        // Back from My Creation returns to the start screen.
        creations.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(creations).getNextStartedActivity().getComponent().getClassName());
    }
}

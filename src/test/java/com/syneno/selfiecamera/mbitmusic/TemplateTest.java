package com.syneno.selfiecamera.mbitmusic;

import static com.syneno.selfiecamera.mbitmusic.Fixtures.clip;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.ffmpeg;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.shownBy;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The template list and download, against stubs/media-api run in its own JVM on 127.0.0.1:443. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * Root the server serves from: a GET path is resolved inside this folder.
     */
    static final File CONTENT = new File("target/media-content");
    /**
     * The package folder that the list POST names; only its plain files are listed.
     */
    static final File FOLDER = new File(CONTENT, "mbitmusic");
    /**
     * Matches the prefix the server writes before each listed file name.
     */
    static final String BASE = "https://media-api.example/mbitmusic/";
    /**
     * Shared by all tests of the class; signal and stopServer act on it.
     */
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        clip(new File(FOLDER, "a.MP4"), 1);
        clip(new File(FOLDER, "b.mp4"), 2);
        // A one-frame 90x160 red image, copied below as every thumbnail and blend picture.
        ffmpeg("-f", "lavfi", "-i", "color=red:size=90x160", "-frames:v", "1", new File(CONTENT, "red.png").getPath());
        // Neither is listed: no video, and a case the app does not take.
        Files.write(new File(FOLDER, "notes.txt").toPath(), "no video".getBytes());
        Files.write(new File(FOLDER, "c.Mp4").toPath(), "mixed case".getBytes());
        for (String folder : new String[]{"thumbs", "blend", "thumbvideo"}) {
            new File(FOLDER, folder).mkdirs();
            for (String name : new String[]{"a", "b"}) {
                // For example, folder thumbvideo with name a copies a.MP4 to thumbvideo/a.MP4,
                // while folder thumbs with name b copies red.png to thumbs/b.png.
                File from = folder.equals("thumbvideo") ? new File(FOLDER, name.equals("a") ? "a.MP4" : "b.mp4") : new File(CONTENT, "red.png");
                File to = new File(new File(FOLDER, folder), folder.equals("thumbvideo") ? from.getName() : name + ".png");
                // REPLACE_EXISTING lets a rerun overwrite files left in target by an earlier run.
                Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The java launcher runs the single source file directly with the test's own JDK.
        // inheritIO sends the server's output to the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/media-api/MediaApiServer.java",
                CONTENT.getPath(), "target/media-api.jks").inheritIO().start();
        // The loop ends once a connection succeeds. With 300 tries 100 ms apart, the server gets
        // about 30 seconds to start listening.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                break;
            } catch (Exception e) {
                assertTrue("stand-in did not start", tries < 300);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Stops or resumes the stand-in, so that a request waits for it. */
    static void signal(String signal) throws Exception {
        // Uses the system kill command; exit code 0 means the signal was delivered.
        assertEquals(0, new ProcessBuilder("kill", signal, String.valueOf(server.pid())).start().waitFor());
    }

    /**
     * Keeps the list order, so the assertions below also check the order of the items.
     */
    static List<String> paths(List<Music_Model_online> list) {
        List<String> paths = new ArrayList<>();
        for (Music_Model_online item : list) {
            paths.add(item.getStrpath());
        }
        return paths;
    }

    @Test
    public void listShowsEachClipReversedWithItsFilesAligned() throws Exception {
        CreateMusicBitVideoActivity create = Robolectric.setupActivity(CreateMusicBitVideoActivity.class);
        RecyclerView grid = create.findViewById(R.id.list1);
        // The adapter is only set once the list has arrived.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The server lists a.MP4, b.mp4, c.Mp4 and notes.txt in that order. Only the two clips are
        // expected, b first, and each of the four lists must match them index by index.
        assertEquals(Arrays.asList(BASE + "b.mp4", BASE + "a.MP4"), paths(CreateMusicBitVideoActivity.selectedItemmvideo));
        assertEquals(Arrays.asList(BASE + "thumbs/b.png", BASE + "thumbs/a.png"), paths(CreateMusicBitVideoActivity.selectedItemsThumb));
        assertEquals(Arrays.asList(BASE + "thumbvideo/b.mp4", BASE + "thumbvideo/a.MP4"), paths(CreateMusicBitVideoActivity.selectedItemsThumbVideo));
        assertEquals(Arrays.asList(BASE + "blend/b.png", BASE + "blend/a.png"), paths(CreateMusicBitVideoActivity.selectedItemjson));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void listLeftWhileLoadingAddsNothing() throws Exception {
        // A stopped server accepts no requests, so the list request of the activity built next
        // stays pending.
        signal("-STOP");
        ActivityController<CreateMusicBitVideoActivity> left = Robolectric.buildActivity(CreateMusicBitVideoActivity.class).setup();
        // The first activity is destroyed while its request still waits.
        left.pause().stop().destroy();
        RecyclerView grid = Robolectric.setupActivity(CreateMusicBitVideoActivity.class).findViewById(R.id.list1);
        // Resuming lets both pending requests complete.
        signal("-CONT");
        // Waiting until the left activity's task is FINISHED ensures its result has been handled
        // before the count below.
        waitFor(() -> grid.getAdapter() != null && ((AsyncTask<?, ?, ?>) left.get().loadVideoTask).getStatus() == AsyncTask.Status.FINISHED);
        // Two items, not four, shows that the destroyed activity's result was not added to the
        // shared static list.
        assertEquals(2, CreateMusicBitVideoActivity.selectedItemmvideo.size());
    }

    @Test
    public void errorStatusGivesToastAndNoGrid() throws Exception {
        File hidden = new File(CONTENT, "hidden");
        // Without the package folder, listFiles returns null and the server answers the list POST
        // with 404.
        assertTrue(FOLDER.renameTo(hidden));
        try {
            CreateMusicBitVideoActivity create = Robolectric.setupActivity(CreateMusicBitVideoActivity.class);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Network Error ! Try Again", ShadowToast.getTextOfLatestToast());
            assertNull(((RecyclerView) create.findViewById(R.id.list1)).getAdapter());
        } finally {
            // Restored in finally so the later tests still find the folder. The assertion fails
            // the test if the rename does not succeed.
            assertTrue(hidden.renameTo(FOLDER));
        }
    }

    @Test
    public void noNetworkShowsNothingAndBackOpensMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CreateMusicBitVideoActivity create = Robolectric.setupActivity(CreateMusicBitVideoActivity.class);
        // The condition only lets two seconds pass, giving any load a chance to show a dialog,
        // toast or grid.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertNull(((RecyclerView) create.findViewById(R.id.list1)).getAdapter());

        create.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    /** The template list, laid out with both clips. */
    static RecyclerView openGrid() throws Exception {
        RecyclerView grid = Robolectric.setupActivity(CreateMusicBitVideoActivity.class).findViewById(R.id.list1);
        // Two children means both rows are bound and laid out, so getChildAt(0) and getChildAt(1)
        // exist.
        waitFor(() -> grid.getChildCount() == 2);
        return grid;
    }

    @Test
    public void gridTapDownloadsTheTemplateAndOpensTheEditor() throws Exception {
        RecyclerView grid = openGrid();
        // Row 0 is b.mp4 because the list is reversed.
        grid.getChildAt(0).findViewById(R.id.rl_imagethumb).performClick();
        // Robolectric only records the started intent, so it is replayed below into a new download
        // activity.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        MusicBitVideoDownloadActivity download = Robolectric.buildActivity(MusicBitVideoDownloadActivity.class, tap).setup().get();
        // The texts of txt_pro are collected from the start, so the progress shown during the
        // download can be checked afterwards.
        List<String> shown = shownBy(download.findViewById(R.id.txt_pro));
        // The download is finished once it starts the next activity.
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);

        // The folder name carries the tapped position, 0.
        File folder = new File(Environment.getExternalStorageDirectory(), "MusicBit/video_0");
        // Equal lengths show that each whole file arrived: b.mp4 as background_video.mp4,
        // thumbvideo/b.mp4 as b.mp4 and blend/b.png as b.png.
        assertEquals(new File(FOLDER, "b.mp4").length(), new File(folder, "background_video.mp4").length());
        assertEquals(new File(FOLDER, "thumbvideo/b.mp4").length(), new File(folder, "b.mp4").length());
        assertEquals(new File(FOLDER, "blend/b.png").length(), new File(folder, "b.png").length());
        assertTrue(new File(folder, "system_log.json").isFile());
        // Expects at least one progress text such as "37 %".
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("\\d+ %")));

        Intent play = shadowOf(download).getNextStartedActivity();
        assertEquals(MusicBitVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("position1", -1));
        assertEquals(folder.getPath(), play.getStringExtra("folder_path1"));
        assertEquals(new File(folder, "b.mp4").getPath(), play.getStringExtra("videothumbpath"));

        // Leaving the download screen with back deletes the whole template folder.
        download.onBackPressed();
        assertFalse(folder.exists());
    }

    @Test
    public void backDuringTheDownloadStopsIt() throws Exception {
        openGrid().getChildAt(0).findViewById(R.id.rl_imagethumb).performClick();
        MusicBitVideoDownloadActivity download = Robolectric.buildActivity(MusicBitVideoDownloadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(() -> download.down);
        download.onBackPressed();
        // The task reaches FINISHED whether or not it was cancelled. The check that follows shows
        // the editor was never opened.
        waitFor(() -> download.videoDownloaderpic.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void clipGoneFromTheServerShowsTheErrorAndCloses() throws Exception {
        RecyclerView grid = openGrid();
        File clip = new File(FOLDER, "a.MP4");
        // Moving the clip up to CONTENT makes GET /mbitmusic/a.MP4 return 404, while the grid,
        // loaded before the move, still lists it.
        File moved = new File(CONTENT, "a.MP4");
        assertTrue(clip.renameTo(moved));
        try {
            // Row 1 is a.MP4, so the download uses the folder video_1.
            grid.getChildAt(1).findViewById(R.id.rl_imagethumb).performClick();
            MusicBitVideoDownloadActivity download = Robolectric.buildActivity(MusicBitVideoDownloadActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            waitFor(() -> download.down);
            assertFalse(new File(Environment.getExternalStorageDirectory(), "MusicBit/video_1/background_video.mp4").exists());
            assertNull(shadowOf(download).getNextStartedActivity());
            assertEquals("Network Error ! Try Again", ShadowToast.getTextOfLatestToast());
            assertTrue(download.isFinishing());
        } finally {
            // The clip is put back so the later tests still list both clips.
            assertTrue(moved.renameTo(clip));
        }
    }
}

/*
 * Before each test, builds a template folder under external storage with a 2-second ffmpeg clip, a
 * preview copy and a json from the test assets. It also sets the editor's static folder path and
 * registers the clip's duration with the shadow media retriever. Each test opens
 * MusicBitVideoPlayActivity from one intent, and reaches crop and render by handing the intents
 * the editor starts back to Robolectric. Static fields such as photo_list, galleryImag and
 * Utils.time carry state between these screens, so tests set or reset them directly.
 */
package com.syneno.selfiecamera.mbitmusic;

import static com.syneno.selfiecamera.mbitmusic.Fixtures.clip;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.ffmpeg;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.seconds;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.shownBy;
import static com.syneno.selfiecamera.mbitmusic.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.selfiecamera.mbitmusic.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The editor, crop and render, from the folder that the download screen leaves. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The template folder, its clip, the preview copy and the intent that opens the editor, all
     * rebuilt before each test.
     */
    File folder;
    File clip;
    File preview;
    Intent open;

    @Before
    public void downloadedTemplate() throws Exception {
        // Cleared first so getUriForFile maps the clip under this test's storage root, not an
        // earlier test's.
        Fixtures.forgetFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "MusicBit/video_0");
        // The clip's measured length, not the requested 2, feeds the duration metadata and the 0.1
        // s check on the rendered video.
        clip = clip(new File(folder, "background_video.mp4"), 2);
        preview = new File(folder, "b.mp4");
        // A separate file, so the VideoView path check proves the editor plays the videothumbpath
        // extra.
        Files.copy(clip.toPath(), preview.toPath());
        Files.copy(context.getAssets().open("system_log.json"), new File(folder, "system_log.json").toPath());
        // Ends in a slash. One test sets this static field to null to cover the case where the
        // editor reads the clip from its intent.
        CreateMusicBitVideoActivity.full_folder_path = folder.getPath() + "/";
        // The device's part: the media framework's duration of the clip.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", clip);
        // Keyed by the same provider uri the editor queries. A 2.0 s clip is stored as "2000" ms,
        // which the editor turns into Utils.time "02".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((long) (seconds(clip) * 1000)));
        open = new Intent(context, MusicBitVideoPlayActivity.class).putExtra("position1", 0)
                .putExtra("folder_path1", folder.getPath()).putExtra("videothumbpath", preview.getPath());
    }

    @Test
    public void editorShowsSlotsPlaysPreviewAndAsksForPhoto() throws Exception {
        // Only created, so the checks below see what onCreate alone does: sets the preview and
        // tells it to start, and computes the time.
        ActivityController<MusicBitVideoPlayActivity> controller = Robolectric.buildActivity(MusicBitVideoPlayActivity.class, open).create();
        MusicBitVideoPlayActivity editor = controller.get();
        ShadowVideoView video = shadowOf((VideoView) editor.findViewById(R.id.videoview));
        assertEquals(preview.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("02", Utils.time);

        // The RecyclerView lays out its slot views only after the activity is visible and the main
        // looper runs, which waitFor provides.
        controller.start().resume().visible();
        RecyclerView slots = editor.findViewById(R.id.rcv_image);
        waitFor(() -> slots.getChildCount() == 1);
        slots.getChildAt(0).performClick();
        // Tapping a slot must ask for any image with request code 123.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(123, pick.requestCode);
    }

    @Test
    public void editorWithoutTheListsFolderReadsTheClipFromItsIntent() {
        // With the static folder cleared and the time reset, a "02" can only come from this run
        // reading the intent.
        CreateMusicBitVideoActivity.full_folder_path = null;
        Utils.time = null;
        Robolectric.buildActivity(MusicBitVideoPlayActivity.class, open).create();
        assertEquals("02", Utils.time);
    }

    @Test
    public void cropWithoutAPhotoDoesNotBlockTheScreen() {
        MusicBitVideoPlayActivity.galleryImag = null;
        assertFalse(Robolectric.setupActivity(MusicBitPhotoCropActivity.class).progressDialog.isShowing());
    }

    @Test
    public void pickedPhotoIsTurnedCroppedAndPlacedInItsSlot() throws Exception {
        MusicBitVideoPlayActivity editor = Robolectric.buildActivity(MusicBitVideoPlayActivity.class, open).setup().get();
        File jpeg = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        jpeg.getParentFile().mkdirs();
        // A 320x240 JPEG whose EXIF says rotate 90, so the editor's turned copy must be 240 wide
        // and 320 tall.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", jpeg.getPath());
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        RecyclerView slots = editor.findViewById(R.id.rcv_image);
        waitFor(() -> slots.getChildCount() == 1);
        slots.getChildAt(0).performClick();
        // Delivers the pick result for the intent that the slot tap started, with the photo as a
        // file uri.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(240, MusicBitVideoPlayActivity.galleryImag.getWidth());
        assertEquals(320, MusicBitVideoPlayActivity.galleryImag.getHeight());

        ShadowActivity.IntentForResult toCrop = shadowOf(editor).getNextStartedActivityForResult();
        MusicBitPhotoCropActivity crop = Robolectric.buildActivity(MusicBitPhotoCropActivity.class, toCrop.intent).setup().get();
        // The crop image appears only after the looper has run, so the test waits for it.
        waitFor(() -> crop.crop_image_view.getDrawable() != null);
        int width = crop.crop_bmp.getWidth();
        int height = crop.crop_bmp.getHeight();
        // Rotate must swap the crop bitmap's width and height.
        crop.btn_rotate.performClick();
        assertEquals(height, crop.crop_bmp.getWidth());
        assertEquals(width, crop.crop_bmp.getHeight());

        // Cropping writes IMG_0.png at 9:16, so a width of 90 gives a height of 160. The 16/9
        // delta allows about 1.8 px of rounding.
        crop.btn_crop.performClick();
        File png = new File(Environment.getExternalStorageDirectory(), "MusicBit/temp_images/IMG_0.png");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), size);
        assertEquals(size.outWidth * 16 / 9.0, size.outHeight, 16 / 9.0);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Handing the crop's result back to the editor must put the PNG path into slot 0 of
        // photo_list.
        shadowOf(editor).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(png.getPath(), MusicBitVideoPlayActivity.photo_list.get(0));

        // A second crop screen from the same intent, left with back, reports RESULT_CANCELED.
        MusicBitPhotoCropActivity cancelled = Robolectric.buildActivity(MusicBitPhotoCropActivity.class, toCrop.intent).setup().get();
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /**
     * Taps export on the editor, then sets up the render screen from the intent that tap started,
     * which begins rendering.
     */
    MusicBitVideoRenderingActivity export(MusicBitVideoPlayActivity editor) {
        editor.findViewById(R.id.btn_export).performClick();
        return Robolectric.buildActivity(MusicBitVideoRenderingActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    @Test
    public void exportRendersTheClipWithThePhoto() throws Exception {
        MusicBitVideoPlayActivity editor = Robolectric.buildActivity(MusicBitVideoPlayActivity.class, open).setup().get();
        File photo = new File(folder, "photo.png");
        // A 90x160 blue PNG, already 9:16, goes straight into slot 0 so the render runs without
        // the pick and crop steps.
        ffmpeg("-f", "lavfi", "-i", "color=blue:size=90x160", "-frames:v", "1", photo.getPath());
        MusicBitVideoPlayActivity.photo_list.set(0, photo.getPath());

        MusicBitVideoRenderingActivity render = export(editor);
        // Attached before waiting, so it records each progress text such as "42 %" shown while
        // rendering.
        List<String> shown = shownBy(render.tv_progress);
        // Rendering has finished once the render screen starts the saved-video screen; waitFor
        // gives up after 60 s.
        waitFor(() -> shadowOf(render).peekNextStartedActivity() != null);
        Intent saved = shadowOf(render).getNextStartedActivity();
        assertEquals(MusicBitSavedVideoActivity.class.getName(), saved.getComponent().getClassName());
        File video = new File(saved.getStringExtra("videopath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MusicBit/output"), video.getParentFile());
        assertTrue(video.getName().matches("Video_\\d+\\.mp4"));
        assertEquals(seconds(clip), seconds(video), 0.1);
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("\\d+ %")));
    }

    @Test
    public void renderWithoutPhotoFailsAndStays() throws Exception {
        // No photo is put into the slot, so rendering must fail.
        MusicBitVideoRenderingActivity render = export(Robolectric.buildActivity(MusicBitVideoPlayActivity.class, open).setup().get());
        // Waits a fixed 3 s with the looper running, since a success would have started a screen
        // by then.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(render).getNextStartedActivity());
        assertFalse(render.isFinishing());
        assertFalse(render.is_success);
    }
}

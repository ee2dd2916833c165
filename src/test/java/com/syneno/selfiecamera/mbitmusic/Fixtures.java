package com.syneno.selfiecamera.mbitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Media made with Debian's ffmpeg, and waiting for the app's threads from a test. */
final class Fixtures {
    private Fixtures() {
    }

    /** FileProvider keeps the first test's storage folder in a static cache; each test has its own. */
    static void forgetFileProviderRoots() throws Exception {
        // Reading the private field sCache by reflection ties this to that field's name. Clearing
        // it makes getUriForFile read the roots again for this test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void ffmpeg(String... args) throws Exception {
        // -v error prints only errors, and -y overwrites files left by an earlier test. Any
        // nonzero exit fails the test.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** A clip of the given seconds with picture and sound. */
    static File clip(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // The clip is a test pattern at 180x320 and 30 fps with a sine tone, cut to the given
        // seconds. It is encoded as H.264 in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-f", "lavfi", "-i", "sine",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    static double seconds(File video) throws Exception {
        // Only the container duration is printed, as a bare number such as 2.000000, so it parses
        // directly.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath()).start();
        return Double.parseDouble(new String(process.getInputStream().readAllBytes()).trim());
    }

    /** Every text that the view shows from now on. */
    static List<String> shownBy(TextView view) {
        List<String> shown = new ArrayList<>();
        // onTextChanged fires on each setText, so a text replaced before the test looks is still
        // recorded.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return shown;
    }

    /** Runs the main looper until the condition holds; the app's background work goes on meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // This fails after 60 s of wall time. The real sleep lets worker threads run, and idling
        // the main looper delivers what they post to the main thread; both are needed.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

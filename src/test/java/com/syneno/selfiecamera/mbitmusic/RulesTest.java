/*
 * Calls the editor's time formatter and the render's token and progress methods directly on plain
 * inputs, without driving any screen.
 */
package com.syneno.selfiecamera.mbitmusic;

import static org.junit.Assert.assertEquals;

import com.syneno.selfiecamera.mbitmusic.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the editor's time and the render's command and progress rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void durationIsMinutesAndSecondsOrHoursFirst() {
        // 75,000 ms is 1 min 15 s. 3,725,000 ms is 3600 + 120 + 5 s, so an hour field leads.
        assertEquals("01:15", MusicBitVideoPlayActivity.convertMillieToHMmSs(75_000));
        assertEquals("01:02:05", MusicBitVideoPlayActivity.convertMillieToHMmSs(3_725_000));
    }

    @Test
    public void templateTokensBecomeFfmpegWords() {
        MusicBitVideoRenderingActivity render = new MusicBitVideoRenderingActivity();
        // Each brace token is swapped for its ffmpeg word, even inside a longer argument.
        assertEquals("-filter_complex", render.replace_command("{system}"));
        assertEquals("[b][p]overlay=0:0[v]", render.replace_command("[b][p]{logdash}=0:0[v]"));
        assertEquals("-map", render.replace_command("{dashcode}"));
    }

    @Test
    public void progressIsTheShareOfTheClipAndKeptOnOtherLines() {
        MusicBitVideoRenderingActivity render = new MusicBitVideoRenderingActivity();
        // With a 20 s clip, time=00:00:05.00 is 5/20 = 25. A line without a time keeps the last
        // 25, and 10 s gives 50.
        Utils.time = "20";
        assertEquals(25, render.durationToProgress("frame=  150 fps=0.0 q=-1.0 size=  256kB time=00:00:05.00 bitrate= 419.4kbits/s"));
        assertEquals(25, render.durationToProgress("Stream mapping:"));
        assertEquals(50, render.durationToProgress("frame=  300 time=00:00:10.00 bitrate=N/A"));
    }
}

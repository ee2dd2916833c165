/*
 * Drives the start screen and the exit screen with Robolectric. Each button is checked by the
 * intent it starts or by whether the screen finishes.
 */
package com.syneno.selfiecamera.mbitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainAndExitTest {

    @Test
    public void mainOpensTemplatesMyCreationAndExit() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_create).performClick();
        assertEquals(CreateMusicBitVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_mycreation).performClick();
        Intent creations = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), creations.getComponent().getClassName());
        // No output folder exists in this test, so My Creation's list comes up empty.
        ListView none = Robolectric.buildActivity(MyCreationActivity.class, creations).setup().get().findViewById(R.id.list_videos);
        assertEquals(0, none.getAdapter().getCount());
        // Back on the start screen must open the exit screen.
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitListsAppsRatesAndCloses() {
        ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
        RecyclerView list = exit.findViewById(R.id.rvAppList);
        // The exit screen lists three apps, checked by name in order.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = {"Cat Face 360", "Camera for iPhone 11", "Whats Clone App"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        }
        // Tapping the second row opens that app's store page with ACTION_VIEW.
        list.getChildAt(1).performClick();
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.hdcamera.selfiecamera.cameraforiphone11pro", view.getDataString());

        // Rate opens a market uri for this app's own package.
        exit.findViewById(R.id.llRate).performClick();
        assertEquals("market://details?id=com.syneno.selfiecamera.mbitmusic", shadowOf(exit).getNextStartedActivity().getDataString());

        // Both No and Yes must finish the exit screen; Yes gets a new instance because the first
        // is already finishing.
        exit.findViewById(R.id.tvNo).performClick();
        assertTrue(exit.isFinishing());
        ExitActivity exit2 = Robolectric.setupActivity(ExitActivity.class);
        exit2.findViewById(R.id.tvYes).performClick();
        assertTrue(exit2.isFinishing());
    }
}

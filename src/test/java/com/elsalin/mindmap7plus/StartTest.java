/*
 * Tests the first screen: without a saved map the activity shows the example map from resources,
 * with the banner and menu labels in place. With a saved map, that map is shown instead.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstLaunchShowsTheExampleWithBothMenusAndTheBanner() {
        start();
        // One node per line of the example string.
        assertEquals(activity.getString(R.string.example).split("\n").length, maze.list.size());
        assertEquals("Mind map", maze.root.content);
        // The example is held in the same text form that print_cont produces.
        assertEquals(maze.root.print_cont(""), maze.content);
        assertTrue(maze.getHeight() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Button labels confirm that both menus are laid out.
        assertEquals("Edit", ((ToggleButton) activity.findViewById(R.id.toggleButton1000)).getText().toString());
        assertEquals("Branch", ((ToggleButton) activity.findViewById(R.id.toggleButton10)).getText().toString());
    }

    @Test
    public void aSavedMapIsShownInsteadOfTheExample() throws Exception {
        // Two lines give the root and one child.
        start("saved::4278190080::0::0::0::50::0\n child::4278190080::100::0::0::50::0\n");
        assertEquals("saved", maze.root.content);
        assertEquals("child", maze.root.child.get(0).content);
        assertEquals(2, maze.list.size());
    }
}

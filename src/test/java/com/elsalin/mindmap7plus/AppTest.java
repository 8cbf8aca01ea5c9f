/*
 * Base class for the Robolectric tests that drive MainActivity. start builds the activity through
 * setup, idles the main looper for one second so delayed posts run, then draws the map view so its
 * nodes have sizes and positions. start(map) first writes the given text to the map file, so the
 * activity reads that instead of its default. click and clickText idle the looper after each
 * click, so posted work finishes before any assertion. find and clickText both search the view
 * tree of the dialog shown last.
 */
package com.elsalin.mindmap7plus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Starts MainActivity as the app does and draws its map, so that its nodes exist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * File name under which the app stores its map; start(map) writes it and saved() reads it.
     */
    static final String MAP = "心智圖.txt";
    MainActivity activity;
    Maze maze;

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        maze = activity.findViewById(R.id.maze);
        // One second is enough for the AdView to report onAdLoaded, which it posts 1000 ms after
        // loadAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
        return activity;
    }

    MainActivity start(String map) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces any map left by an earlier start.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(MAP, 0)) {
            out.write(map.getBytes());
        }
        return start();
    }

    Bitmap draw() {
        // Pending layout is run first; Bitmap.createBitmap throws if the view's width or height is
        // still 0.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(maze.getWidth(), maze.getHeight(), Bitmap.Config.ARGB_8888);
        maze.draw(new Canvas(bitmap));
        return bitmap;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view that shows this text in the dialog shown last. */
    void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view in the dialog shows the text; when several
        // match, the first found is clicked.
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first view of that class in the dialog shown last. */
    <T extends View> T find(Class<T> type) {
        return find(type, ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    <T extends View> T find(Class<T> type, View view) {
        // Depth-first search: a view is checked before its children, so the outermost match wins.
        // Returns null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    String saved() throws Exception {
        // Reads the file through the activity's own loadFile, so the test sees what the app would
        // load.
        return activity.loadFile(MAP);
    }
}

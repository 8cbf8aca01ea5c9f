package com.elsalin.mindmap7plus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;

/** Starts MainActivity as the app does and draws its map, so that its nodes exist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static final String MAP = "心智圖.txt";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Maze maze;

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        maze = activity.findViewById(R.id.maze);
        draw();
        return activity;
    }

    MainActivity start(String map) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(MAP, 0)) {
            out.write(map.getBytes());
        }
        return start();
    }

    void draw() {
        ShadowLooper.idleMainLooper();
        maze.draw(new Canvas(Bitmap.createBitmap(maze.getWidth(), maze.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view that shows this text in the dialog shown last. */
    void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    String saved() throws Exception {
        return activity.loadFile(MAP);
    }
}

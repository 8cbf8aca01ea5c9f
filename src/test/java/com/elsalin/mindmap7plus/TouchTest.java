/*
 * Sends synthetic touch events through activity.dispatchTouchEvent to test panning, pinch zoom and
 * tap selection. It also tests the move, rotate and size modes set by toggleButton2, 3 and 4, and
 * the branch toggle, toggleButton10, which carries these changes to the whole branch. location
 * holds the map view's position on screen, so tap can turn a map point into window coordinates.
 * tapFromCentre measures from half the map's width and height, the point that rotate and size read
 * from.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class TouchTest extends AppTest {
    /**
     * Filled by getLocationOnScreen in setUp.
     */
    int[] location = new int[2];

    @Before
    public void setUp() throws Exception {
        start("root::4278190080::0::0::0::20::0\n a::4294901760::-80::-60::0::20::0\n  a1::4294901760::-120::-80::0::20::0\n b::4278255360::80::60::0::20::0\n");
        maze.getLocationOnScreen(location);
    }

    /** Sends one event with a pointer at each x, y pair, in window coordinates. */
    void touch(int action, float... xy) {
        // Values come in x,y pairs; an odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to count-1 match the pointer indices.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // After the coordinates come meta state 0, button state 0, precision 1 and 1, device 0,
        // edge flags 0, source 0 and flags 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap at a point of the map. */
    void tap(int x, int y) {
        // Map point to window point: location + (center + point) · zoom. At zoom 1, center_x 200
        // and x 80 this gives location[0] + 280.
        float wx = location[0] + (maze.center_x + x) * maze.zoom, wy = location[1] + (maze.center_y + y) * maze.zoom;
        touch(MotionEvent.ACTION_DOWN, wx, wy);
        touch(MotionEvent.ACTION_UP, wx, wy);
    }

    /** A tap at an offset from the point that rotate and size mode measure from: the map view's
     * centre, taken in window coordinates. The offsets keep the tap on the map view. */
    void tapFromCentre(int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, maze.width / 2 + dx, maze.height / 2 + dy);
        touch(MotionEvent.ACTION_UP, maze.width / 2 + dx, maze.height / 2 + dy);
    }

    int background(int id) {
        // Throws ClassCastException if the button's background is not a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void oneFingerPansAndTheMapIsSavedOnRelease() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 130, 320);
        assertEquals(30, maze.shift_x);
        // Moving from 100,300 to 130,320 pans by 30,20.
        assertEquals(20, maze.shift_y);
        // The root is changed after the move so the check shows that the release, not the move,
        // writes the file.
        maze.root.x = 5;
        touch(MotionEvent.ACTION_UP, 130, 320);
        assertEquals(maze.root.print_cont(""), saved());
    }

    @Test
    public void twoFingersZoom() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // The pointer index 1 is packed into the action so the second finger goes down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 200, 300);
        // The finger gap grows from 100 to 200, so zoom becomes 2 while the pan stays 0.
        touch(MotionEvent.ACTION_MOVE, 100, 300, 300, 300);
        assertEquals(2f, maze.zoom, 0.001f);
        assertEquals(0, maze.shift_x);
    }

    @Test
    public void aTapOnANodeSelectsIt() {
        // b sits at 80,60 and a1 at -120,-80, so each tap lands on that node's centre.
        tap(80, 60);
        assertEquals("b", maze.list.get(maze.select).content);
        tap(-120, -80);
        assertEquals("a1", maze.list.get(maze.select).content);
    }

    @Test
    public void moveRotateAndSizeTheSelectedNode() throws Exception {
        maze.select = 1;
        click(R.id.toggleButton2);
        // The active mode's button turns 0xFF66FF66.
        assertEquals(0xFF66FF66, background(R.id.toggleButton2));
        // In move mode a tap puts a at the tapped point, and its child a1 stays at -120.
        tap(10, 20);
        Node a = maze.list.get(1);
        assertEquals(10, a.x);
        assertEquals(20, a.y);
        assertEquals(-120, a.child.get(0).x);
        assertEquals(maze.root.print_cont(""), saved());

        click(R.id.toggleButton3);
        // Switching to rotate resets the move button to 0x00FFFFFF.
        assertEquals(0x00FFFFFF, background(R.id.toggleButton2));
        // The angle is atan2 of the offset in degrees, with y pointing down, and the fraction
        // dropped. 100,200 gives 63.43, so 63; -100,200 gives 116.57, so 116; 100,0 gives 0; 0,-30
        // gives -90.
        tapFromCentre(100, 200);
        assertEquals(63, a.angle);
        tapFromCentre(-100, 200);
        assertEquals(116, a.angle);
        tapFromCentre(100, 0);
        assertEquals(0, a.angle);
        tapFromCentre(0, -30);
        assertEquals(-90, a.angle);

        click(R.id.toggleButton4);
        // The radius is a quarter of the distance: the offset 24,32 is 40 away, giving 10, and
        // 144,192 is 240 away, giving 60.
        tapFromCentre(24, 32);
        assertEquals(10, a.radius);
        tapFromCentre(144, 192);
        assertEquals(60, a.radius);
        // Only the selected node is resized; a1 keeps radius 20.
        assertEquals(20, a.child.get(0).radius);

        // Clicking size again clears the mode, so the next tap selects b again.
        click(R.id.toggleButton4);
        assertEquals(0, activity.mode);
        tap(80, 60);
        assertEquals("b", maze.list.get(maze.select).content);
    }

    @Test
    public void withBranchOnTheWholeBranchMovesTurnsAndResizes() {
        maze.select = 1;
        click(R.id.toggleButton10);
        assertEquals(0xFF66FF66, background(R.id.toggleButton10));
        click(R.id.toggleButton2);
        // With branch on, moving a from -80,-60 to 10,20 shifts a1 by the same 90,80; b, outside
        // the branch, stays at 80.
        tap(10, 20);
        Node a = maze.list.get(1), a1 = a.child.get(0);
        assertEquals(10, a.x);
        assertEquals(-120 + 90, a1.x);
        assertEquals(-80 + 80, a1.y);
        assertEquals(80, maze.list.get(3).x);

        click(R.id.toggleButton3);
        // With branch on, the turn to 90 degrees reaches a1 as well.
        tapFromCentre(0, 200);
        assertEquals(90, a1.angle);
        click(R.id.toggleButton4);
        tapFromCentre(144, 192);
        // The resize reaches a1 too, while the root, outside the branch, keeps radius 20.
        assertEquals(60, a1.radius);
        assertEquals(20, maze.root.radius);

        // A second click turns branch off and resets the button background.
        click(R.id.toggleButton10);
        assertEquals(false, activity.branch);
        assertEquals(0x00FFFFFF, background(R.id.toggleButton10));
    }
}

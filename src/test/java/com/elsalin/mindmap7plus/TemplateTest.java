/*
 * Tests the template menu opened by toggleButton1004: six layouts and two ways to pick random
 * colours. BRANCHING puts every node at 0,0, so each layout has to spread the nodes out. After
 * each action the tests check that the root stays at the origin, that nothing overlaps and that
 * the saved file matches print_cont.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TemplateTest extends AppTest {
    /**
     * root has children a (with a1 and a2), b (with b1), c and d; all sit at the origin, with
     * radii 50, 40 and 30 by depth.
     */
    static final String BRANCHING = "root::4278190080::0::0::0::50::0\n a::4278190080::0::0::0::40::1\n  a1::4278190080::0::0::0::30::1\n  a2::4278190080::0::0::0::30::1\n b::4278190080::0::0::0::40::1\n  b1::4278190080::0::0::0::30::1\n c::4278190080::0::0::0::40::1\n d::4278190080::0::0::0::40::1\n";

    /** Opens the template dialog and clicks the view with that id: 0 to 5 for templates 1 to 6. */
    void template(int id) {
        click(R.id.toggleButton1004);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        draw();
    }

    @Test
    public void eachTemplateLaysTheTreeOutWithNoOverlapAndSavesIt() throws Exception {
        start(BRANCHING);
        for (int t = 1; t <= 6; t++) {
            template(t - 1);
            // d is the root's fourth child.
            Node root = maze.root, a = root.child.get(0), d = root.child.get(3);
            assertFalse("template " + t, root.overlap(null));
            assertEquals(0, root.x);
            assertEquals(0, root.y);
            assertEquals(root.print_cont(""), saved());
            assertEquals("Done", ShadowToast.getTextOfLatestToast());
            // Templates 1 and 2 put a and d at the same distance from the root, within 1.5.
            // Templates 3 and 4 lay out along x: a1 lies beyond a, and d is on the left for 3 and
            // the right for 4. Templates 5 and 6 do the same along y.
            if (t <= 2) {
                assertEquals("template " + t, Math.hypot(a.x, a.y), Math.hypot(d.x, d.y), 1.5);
            } else if (t <= 4) {
                assertTrue("template " + t, a.x > 0 && a.child.get(0).x > a.x && (t == 3 ? d.x < 0 : d.x > 0));
            } else {
                assertTrue("template " + t, a.y > 0 && a.child.get(0).y > a.y && (t == 5 ? d.y < 0 : d.y > 0));
            }
        }
    }

    @Test
    public void templatesReturnWhenNoStepOverlaps() throws Exception {
        start("root::4278190080::0::0::0::50::0\n a::4278190080::0::0::0::40::1\n b::4278190080::0::0::0::40::1\n");
        template(2);
        assertFalse(maze.root.overlap(null));
        // id 2, the third template, must give the two children different x values.
        assertNotEquals(maze.root.child.get(0).x, maze.root.child.get(1).x);
        start("root::4278190080::0::0::0::50::0\n");
        // ids 2 to 5 are templates 3 to 6; on a single-node map they leave the saved text as it
        // was.
        for (int t = 2; t < 6; t++) {
            template(t);
            assertEquals("root::4278190080::0::0::0::50::0\n", saved());
        }
    }

    @Test
    public void randomColoursGoToBranchesOrToEveryNodeAndAreSaved() throws Exception {
        start(BRANCHING);
        click(R.id.toggleButton1004);
        clickText("Random branch colours");
        Node a = maze.root.child.get(0), b = maze.root.child.get(1);
        // Branch colours give each first-level child one colour, which its children share.
        assertEquals(a.color, a.child.get(0).color);
        assertEquals(a.color, a.child.get(1).color);
        assertNotEquals(a.color, b.color);
        assertEquals(maze.root.print_cont(""), saved());

        click(R.id.toggleButton1004);
        clickText("Random colour for every node");
        assertNotEquals(a.color, a.child.get(0).color);
        for (Node node : maze.list) {
            // Every node gets an opaque colour.
            assertTrue(node.color >= 0xFF000000L && node.color <= 0xFFFFFFFFL);
        }
        assertEquals(maze.root.print_cont(""), saved());
    }
}

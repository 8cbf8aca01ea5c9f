/*
 * Tests selecting and editing nodes through the buttons and dialogs. setUp loads root, a, a1 and
 * b; maze.list holds them in that order as indices 0 to 3, with a1 under a. The tests cover
 * previous and next with wrap-around and the drawn outline, the colour dialog, the details dialog
 * and its checks, adding and removing nodes, and the shape dialog. Every change is checked against
 * the saved map file as well as the nodes in memory.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NodeTest extends AppTest {
    @Before
    public void setUp() throws Exception {
        // The root's colour has alpha 0x80, which the colour dialog's slider is expected to show.
        start("root::2164260863::0::0::0::20::0\n a::4294901760::-80::-60::0::20::1\n  a1::4294901760::-120::-80::0::20::1\n b::4278255360::80::60::0::20::0\n");
    }

    /** Counts the selection outline's pixels within 60 of a node. */
    int outline(Bitmap map, Node node) {
        int count = 0;
        // A 120-pixel square around the node's drawn position, center_x + node.x and center_y +
        // node.y, clipped to the bitmap.
        for (int x = Math.max(0, maze.center_x + node.x - 60); x < Math.min(map.getWidth(), maze.center_x + node.x + 60); x++) {
            for (int y = Math.max(0, maze.center_y + node.y - 60); y < Math.min(map.getHeight(), maze.center_y + node.y + 60); y++) {
                // Only pixels of exactly 0xFF66FF66 count as outline.
                count += map.getPixel(x, y) == 0xFF66FF66 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void previousAndNextWrapAndOutlineTheSelectedNode() {
        // toggleButton0 steps back, so from 0 it wraps to the last index, 3.
        click(R.id.toggleButton0);
        assertEquals(3, maze.select);
        Bitmap map = draw();
        assertTrue(outline(map, maze.list.get(3)) > 0);
        assertEquals(0, outline(map, maze.root));
        // toggleButton1 steps forward, so from 3 it wraps to 0.
        click(R.id.toggleButton1);
        assertEquals(0, maze.select);
        click(R.id.toggleButton1);
        assertEquals(1, maze.select);
        click(R.id.toggleButton0);
        assertEquals(0, maze.select);
    }

    @Test
    public void aSwatchSetsTheColourAndKeepsAlphaAndTheSliderSetsAlpha() throws Exception {
        click(R.id.toggleButton5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0x80, find(SeekBar.class).getProgress());
        // The swatch with id 27 is expected to set the RGB to 0x55AAFF and keep alpha 0x80, giving
        // 0x8055AAFF, and to close the dialog.
        dialog.findViewById(27).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0x8055AAFFL, maze.root.color);
        // The colour is saved as an unsigned decimal long.
        assertTrue(saved().startsWith("root::" + 0x8055AAFFL + "::"));

        click(R.id.toggleButton5);
        find(SeekBar.class).setProgress(200);
        // The slider replaces only alpha: 200 << 24 | 0x55AAFF.
        assertEquals(200L << 24 | 0x55AAFF, maze.root.color);
        assertTrue(saved().startsWith("root::" + (200L << 24 | 0x55AAFF) + "::"));
    }

    /** Opens the node details and fills in the fields named in order x y a r g b s e t c. */
    Dialog details(String... values) {
        click(R.id.toggleButton6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.edit_x, R.id.edit_y, R.id.edit_a, R.id.edit_r, R.id.edit_g, R.id.edit_b, R.id.edit_s, R.id.edit_e, R.id.edit_t, R.id.edit_c};
        // Values fill the fields in order; fields after the last value keep what the dialog put in
        // them.
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // button_y submits the dialog; the method returns it so callers can check whether it is
        // still showing.
        dialog.findViewById(R.id.button_y).performClick();
        return dialog;
    }

    @Test
    public void nodeDetailsAreAppliedAndSaved() throws Exception {
        maze.select = 1;
        click(R.id.toggleButton6);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.findViewById(R.id.edit_c).getWidth() > 100);
        // For a, with colour 0xFFFF0000 and code 1, the dialog is expected to show alpha 255 and
        // type code 1.
        assertEquals("255", ((EditText) shown.findViewById(R.id.edit_a)).getText().toString());
        assertEquals("1", ((EditText) shown.findViewById(R.id.edit_t)).getText().toString());
        // button_n closes this dialog, so details opens a fresh one.
        shown.findViewById(R.id.button_n).performClick();
        Dialog dialog = details("5", "-6", "128", "0", "128", "0", "33", "45", "30804", "idea");
        assertFalse(dialog.isShowing());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        Node a = maze.list.get(1);
        assertEquals(128L << 24 | 0x8000, a.color);
        assertEquals(4, a.type);
        assertEquals(8, a.line);
        assertEquals(3, a.stroke);
        // The saved field order is content, colour, x, y, e, s and code.
        assertEquals(" idea::" + (128L << 24 | 0x8000) + "::5::-6::45::33::30804", saved().split("\n")[1]);
    }

    @Test
    public void aBlankFieldKeepsTheDialogAndAValueOutOfRangeChangesNothing() throws Exception {
        String before = maze.root.print_cont("");
        // A blank y keeps the dialog open and shows no_blank.
        Dialog dialog = details("1", "");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_blank), ShadowToast.getTextOfLatestToast());
        // Alpha 256, type code 5 and a seventh field of -1 are each expected to close the dialog,
        // show illegal and leave the map unchanged.
        for (String[] values : new String[][]{{"1", "1", "256"}, {"1", "1", "1", "1", "1", "1", "1", "1", "5"}, {"1", "1", "1", "1", "1", "1", "-1"}}) {
            dialog = details(values);
            assertFalse(dialog.isShowing());
            assertEquals(activity.getString(R.string.illegal), ShadowToast.getTextOfLatestToast());
        }
        // print_cont("") renders the whole tree as map text, so the tree and the file are compared
        // against their state from before the dialog.
        assertEquals(before, maze.root.print_cont(""));
        assertEquals(before, saved());
    }

    @Test
    public void aNewChildIsPlacedClearOfTheOthersAndSaved() throws Exception {
        maze.select = 1;
        // toggleButton7 adds a child named new to the selected node.
        click(R.id.toggleButton7);
        Node a = maze.list.get(1), added = a.child.get(1);
        assertEquals("new", added.content);
        assertEquals(5, maze.list.size());
        assertEquals(a.color, added.color);
        for (Node node : maze.list) {
            // The new node must be at least 30 from every node except itself and its parent.
            assertTrue(node == a || node == added || Math.hypot(node.x - added.x, node.y - added.y) >= 30);
        }
        // The saved line shows a's colour, radius 20 and code 1 for the new node at depth 2.
        assertTrue(saved().contains("\n  new::4294901760::" + added.x + "::" + added.y + "::0::20::1\n"));
    }

    @Test
    public void removingANodeTakesItsSubtreeAndSelectsItsParent() throws Exception {
        maze.select = 2;
        // A child is added to a1 first, so removing a1 takes a subtree of two nodes and the list
        // drops from 5 to 3.
        click(R.id.toggleButton7);
        click(R.id.toggleButton8);
        clickText("Yes");
        assertEquals(3, maze.list.size());
        assertEquals(0, maze.list.get(1).child.size());
        assertEquals(1, maze.select);
        assertEquals(maze.root.print_cont(""), saved());

        // Removing the root keeps the root itself and drops its children.
        maze.select = 0;
        click(R.id.toggleButton8);
        clickText("Yes");
        assertEquals(1, maze.list.size());
        assertEquals(maze.root, maze.list.get(0));
        assertEquals(0, maze.root.child.size());
        assertEquals(0, maze.select);
        assertEquals("root::2164260863::0::0::0::20::0\n", saved());
    }

    @Test
    public void shapeLineAndStrokeSetTheTypeCode() throws Exception {
        click(R.id.toggleButton9);
        assertEquals("Circle", find(RadioButton.class).getText().toString());
        assertTrue(find(RadioButton.class).isChecked());
        int[] ids = {3 * 100, 1 + 8 * 100, 2 + 3 * 100};
        for (int id : ids) {
            click(R.id.toggleButton9);
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        assertEquals(3, maze.root.type);
        assertEquals(8, maze.root.line);
        assertEquals(3, maze.root.stroke);
        // 30803 is 3·10000 + 8·100 + 3.
        assertTrue(saved().startsWith("root::2164260863::0::0::0::20::30803\n"));
    }
}

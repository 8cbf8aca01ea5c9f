/*
 * Tests the menu buttons: editing the map text in a dialog, resetting the view, saving a picture
 * and showing help. TREE gives a four-node map whose root is away from the origin, so the reset
 * has something to move. The picture test answers the permission request by calling
 * onRequestPermissionsResult directly. It then saves one PNG per background and renames each file
 * after checking it, so exactly one unchecked file is left each time.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class MenuTest extends AppTest {
    /**
     * Nodes root, a with child a1, and b; the root sits at 100,50.
     */
    static final String TREE = "root::4278190080::100::50::0::50::0\n a::4294901760::200::50::0::40::1\n  a1::4294901760::300::50::0::30::2\n b::4278255360::0::150::0::40::3\n";

    @Test
    public void editingTheTextRebuildsTheMapAndSavesIt() throws Exception {
        start();
        // toggleButton1000, labelled Edit, opens a dialog whose EditText holds the current map
        // text.
        click(R.id.toggleButton1000);
        EditText input = find(EditText.class);
        assertEquals(maze.content, input.getText().toString());
        input.setText(TREE);
        clickText("Done");
        draw();
        // Done saves the edited text to the map file as typed.
        assertEquals(TREE, saved());
        assertEquals(TREE, maze.content);
        assertEquals("a1", maze.root.child.get(0).child.get(0).content);
        // Four lines of TREE give four nodes.
        assertEquals(4, maze.list.size());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Done also closes the dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void resetMovesTheRootToTheCentreWithItsTree() throws Exception {
        start(TREE);
        // The shifts are set by hand so the reset visibly clears them.
        maze.shift_x = 30;
        maze.shift_y = -20;
        click(R.id.toggleButton1001);
        draw();
        assertEquals(0, maze.shift_x);
        assertEquals(0, maze.shift_y);
        // The reset moves every node by the root's offset of -100,-50. a goes from 200,50 to
        // 100,0, and a1 goes from x 300 to x 200.
        assertEquals(0, maze.root.x);
        assertEquals(0, maze.root.y);
        assertEquals(100, maze.root.child.get(0).x);
        assertEquals(0, maze.root.child.get(0).y);
        assertEquals(200, maze.root.child.get(0).child.get(0).x);
        assertEquals(saved(), maze.content);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    /** The PNG files in Downloads; the test renames each one it has checked. */
    File[] pictures() {
        // listFiles returns null when the folder is missing or unreadable; the check below turns
        // that into an empty array.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles((dir, name) -> name.endsWith(".png"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void savingAPictureAsksForStorageAndWritesAPngForEachBackground() throws Exception {
        start(TREE);
        // toggleButton1005 asks for storage permission before it saves anything.
        click(R.id.toggleButton1005);
        assertEquals(activity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // A denied answer must show the access message and write no file.
        activity.onRequestPermissionsResult(activity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.access), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures().length);

        // The permission is also granted in the application shadow, so a later permission check by
        // the app succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(activity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted answer opens the background choice; Black is picked here, and White and
        // Transparent are picked on later passes.
        clickText("Black");
        // Expected top-left pixel for Black, White and Transparent in that order; 0x00000000 is
        // fully transparent.
        int[] corners = {0xFF000000, 0xFFFFFFFF, 0x00000000};
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                click(R.id.toggleButton1005);
                clickText(i == 1 ? "White" : "Transparent");
            }
            File[] files = pictures();
            // Exactly one unchecked PNG is expected, because each checked file is renamed out of
            // the .png filter at the end of the pass.
            assertEquals(1, files.length);
            File png = files[0];
            byte[] bytes = Files.readAllBytes(png.toPath());
            Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The picture is as wide as the map view's vBitmap.
            assertEquals(maze.vBitmap.getWidth(), picture.getWidth());
            assertTrue(picture.getWidth() > 300 && picture.getHeight() > 200);
            assertEquals(corners[i], picture.getPixel(0, 0));
            // The toast is the save string followed by the folder that holds the file.
            assertEquals(activity.getString(R.string.save) + png.getParent(), ShadowToast.getTextOfLatestToast());
            // The new name ends in .checked, so the next call to pictures() skips this file.
            png.renameTo(new File(png.getPath() + ".checked"));
        }
    }

    @Test
    public void helpShowsTheManualAndTheLetterWithLinks() {
        start();
        click(R.id.toggleButton1006);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text.contains(activity.getString(R.string.manual)));
        assertTrue(text.contains(activity.getString(R.string.letter)));
        // LinkMovementMethod is what makes the links in the message respond to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // Exactly one URLSpan is expected in the whole message.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, text.length(), URLSpan.class).length);
    }
}

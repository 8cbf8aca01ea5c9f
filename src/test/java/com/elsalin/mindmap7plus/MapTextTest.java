/*
 * Tests the text form of a map. Each line holds a node's content and fields joined by "::", and
 * its leading spaces give its depth. The first test loads a map, checks the parsed fields, adds a
 * node, restarts and checks the saved text. The second test feeds broken fields and bad
 * indentation and checks the defaults and depths that result.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTextTest extends AppTest {
    @Test
    public void aMapLoadedAndSavedAgainKeepsNodesDepthsColoursAndTypes() throws Exception {
        String map = "root::4282339765::1::2::3::50::30803\n a::2164260863::-4::5::6::7::102\n  a1::1::0::0::0::1::0\n b::4278190080::0::0::0::50::10000\n";
        start(map);
        // The map text is kept exactly as loaded.
        assertEquals(map, maze.content);
        Node root = maze.root;
        // The last field 30803 splits as stroke·10000 + line·100 + type: 3·10000 + 8·100 + 3.
        assertEquals(3, root.type);
        assertEquals(8, root.line);
        assertEquals(3, root.stroke);
        assertEquals("a1", root.child.get(0).child.get(0).content);
        // The code 10000 on b gives stroke 1.
        assertEquals(1, root.child.get(1).stroke);
        // toggleButton7 adds a child, so the restarted map holds 5 nodes instead of 4.
        click(R.id.toggleButton7);
        start();
        assertEquals(5, maze.list.size());
        assertEquals(saved(), maze.content);
    }

    @Test
    public void badFieldsGetDefaultsAndATooDeepLineSitsOneLevelBelowTheLineBefore() throws Exception {
        // deep has six spaces under a root with none, and deeper has three, which is still more
        // than one level below deep.
        start("root::not a colour\n      deep::4278190080::1::2\n   deeper::4278190080::x\n");
        // Only the alpha byte is certain: the unreadable colour becomes some colour from
        // 0xFF000000 to 0xFFFFFFFF.
        assertTrue(maze.root.color >= 0xFF000000L && maze.root.color <= 0xFFFFFFFFL);
        Node deep = maze.root.child.get(0);
        assertEquals("deeper", deep.child.get(0).content);
        // Missing fields are written back as angle 0, radius 50 and code 0. deeper's unreadable x
        // and its missing y both come out as 0.
        assertEquals(" deep::4278190080::1::2::0::50::0\n  deeper::4278190080::0::0::0::50::0\n", maze.content.substring(maze.content.indexOf('\n') + 1));
    }
}

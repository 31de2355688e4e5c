/*
 * Unit checks on parts of the running game: record store layout and byte order, the scrolling of
 * CounterChain, and how a Cursor crosses timed segments. The MIDlet is started once beforehand, so
 * the record stores and ViewHook.mainMenu already exist.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void recordStoresHaveTheirLayoutDefaultsAndBigEndianFields() throws Exception {
        assertEquals("sound on", 1, RecordStorage.readInt(0, 0, 0));
        assertEquals(0, RecordStorage.readInt(0, 0, 1));
        // writeInt(2, 1, 0, 0x12345678) lands in record 2 of store "2" as big-endian bytes 12 34
        // 56 78, and writeInt(1, 0, 2, 1) leaves record 1 of store "1" as 0, 0, 1, 0.
        RecordStorage.writeInt(2, 1, 0, 0x12345678);
        RecordStorage.writeInt(1, 0, 2, 1);
        RecordStorage.writeInt(0, 0, 1, 1);
        assertEquals(0x12345678, RecordStorage.readInt(2, 1, 0));
        assertEquals(0, RecordStorage.readInt(2, 0, 0));
        assertTrue(RecordStorage.readFlag(1, 0, 2));
        RecordStore two = RecordStore.openRecordStore("2", false);
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, two.getRecord(2));
        two.closeRecordStore();
        RecordStore one = RecordStore.openRecordStore("1", false);
        assertArrayEquals(new byte[] {0, 0, 1, 0}, one.getRecord(1));
        one.closeRecordStore();
        // rewriteStore puts store 2 back to zeros and store 0 back to its defaults, sound 1 and
        // field 1 at 0.
        RecordStorage.rewriteStore(2);
        RecordStorage.rewriteStore(0);
        assertEquals(0, RecordStorage.readInt(2, 1, 0));
        assertEquals(1, RecordStorage.readInt(0, 0, 0));
        assertEquals(0, RecordStorage.readInt(0, 0, 1));
    }

    @Test
    public void listCountersScrollStopAtTheEndsAndFill() {
        // advance returns 0 while the chain can move, 1 when it stops at the top end and -1 at the
        // bottom end; createChain(7, 5) takes six steps to total 6 and then returns 1.
        CounterChain list = CounterChain.createChain(7, 5);
        for (int i = 1; i <= 6; i++) {
            assertEquals(0, list.advance(1));
            assertEquals(i, list.totalValue());
        }
        assertEquals(1, list.advance(1));
        assertTrue(list.isFull());
        assertEquals(2, list.value);
        assertEquals(0, list.advance(-1));
        assertEquals("the highlight moves inside the window first", 2, list.value);
        list.fill(0);
        assertEquals(-1, list.advance(-1));
        assertTrue(list.isEmpty());
        list.fill(6);
        assertEquals(6, list.totalValue());
        assertTrue(list.isFull());
        // createPair(9, 4) fills after five steps, to total 5, and its sixth advance returns 1.
        CounterChain text = CounterChain.createPair(9, 4);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, text.advance(1));
        }
        assertEquals(1, text.advance(1));
        assertTrue(text.isFull());
        assertEquals(5, text.totalValue());
        CounterChain single = CounterChain.createSingle();
        assertEquals(1, single.advance(1));
        assertTrue("a single level has no room to move", single.isFull());
    }

    @Test
    public void cursorCrossesSegmentsCallsItsListenerAndLoops() {
        ViewHook intro = new ViewHook(new Widget(1, 1), -1, -1);
        intro.typeFlags = 2;
        Cursor c = new Cursor(intro, new int[] {100, 50}, false);
        intro.animator = c;
        // From seek(1), 60 stays in the first segment of 100, and 120 is 20 into the second; a
        // third 60 reaches 180, past the total of 150, so the cursor stops with speed 0 and
        // returns a page whose values is the main menu.
        c.seek(1);
        assertNull(c.advance(60));
        assertEquals(0, c.segment);
        assertNull(c.advance(60));
        assertEquals(1, c.segment);
        assertEquals(20, c.offset);
        assertEquals(13434880, intro.color);
        ViewHook next = (ViewHook) c.advance(60);
        assertSame(ViewHook.mainMenu, next.values);
        assertEquals(0, c.speed);
        // With loop set, the cursor keeps running instead of stopping: after seek(-1) it is at
        // offset 89 of segment 0 after 60, and at pos 149 of segment 1 after 100 more, still with
        // speed 1.
        Cursor loop = new Cursor(null, new int[] {100, 50}, true);
        loop.seek(-1);
        loop.advance(60);
        assertEquals(0, loop.segment);
        assertEquals(89, loop.offset);
        loop.advance(100);
        assertEquals(1, loop.segment);
        assertEquals(149, loop.pos);
        assertEquals(1, loop.speed);
    }
}

/*
 * Tests rules that run without the emulator: the `CountdownTimer` arithmetic, the `ActionData` and
 * `SpriteInfo` record readers, `Graphics2.combineTransform`, and the `ByteUtil` conversions, sorts
 * and random range. The `in` helper turns a list of ints into a byte stream, so each record can be
 * written out byte by byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The rules that need no phone: the level timer, the animation records and the byte helpers. */
public class RulesTest {
    private static DataInputStream in(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps only the low 8 bits, so 255 becomes -1 and 246 becomes -10.
            data[i] = (byte) bytes[i];
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void countdownStartsPausedAndFinishesBelowOneSecond() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, so the timer holds hours 1 and minutes
        // 2.
        CountdownTimer t = new CountdownTimer(3725, false, false, false);
        assertEquals(1, t.hours);
        assertEquals(2, t.minutes);
        // Ticks are in milliseconds, so 5000 is five seconds.
        t.tick(5000);
        assertEquals("paused until resume", 3725, t.getRemainingSeconds());
        t.resume();
        t.tick(5000);
        assertEquals(3720, t.getRemainingSeconds());
        t.pause();
        t.tick(5000);
        assertEquals(3720, t.getRemainingSeconds());
        t.resume();
        // 3720 seconds is 3720000 ms, and ticking 3719001 leaves 999 ms, which is under a second.
        t.tick(3719001);
        assertTrue("999 ms left counts as finished", t.finished);
        assertEquals(0, t.getRemainingSeconds());
    }

    @Test
    public void countUpClampsAtItsDuration() {
        // The count-up timer still reports what is left of its 10 seconds: 4000 ms leaves 6.
        CountdownTimer t = new CountdownTimer(10, true, false, false);
        t.resume();
        t.tick(4000);
        assertFalse(t.finished);
        assertEquals(6, t.getRemainingSeconds());
        t.tick(70000);
        assertTrue(t.finished);
        assertEquals(0, t.getRemainingSeconds());
        t.tick(-5000);
        assertEquals("a finished timer ignores ticks", 0, t.getRemainingSeconds());
    }

    @Test
    public void actionDataReadsPairsAndRefusesANegativeCount() {
        // The count is one byte, followed by pairs of big-endian shorts: ids 0x0007 and 0x0008,
        // and values 0x0064 (100) and 0x012C (256 + 44 = 300).
        ActionData ad = ActionData.read(in(2, 0, 7, 0, 100, 0, 8, 1, 44));
        assertEquals(2, ad.count);
        assertArrayEquals(new short[] {7, 8}, ad.ids);
        assertArrayEquals(new short[] {100, 300}, ad.values);
        assertNull(ActionData.read(in(-1)));
        assertNull("a short record", ActionData.read(in(1, 0, 7)));
    }

    @Test
    public void spriteInfoFlagsAndTransforms() {
        // The index is the short 0x0003, the x offset is 0xFFF6 (-10) and the y offset is 5, and
        // the flag bytes 1 and 2 give a horizontal flip only.
        SpriteInfo si = SpriteInfo.read(in(0, 3, 255, 246, 0, 5, 1, 2));
        assertEquals(3, si.index);
        assertEquals(-10, si.offsetX);
        assertEquals(5, si.offsetY);
        assertTrue(si.flipHorizontal);
        assertFalse("only 1 sets a flag", si.flipVertical);
        // A horizontal flip gives transform 2, a vertical flip gives 1, and both together give 3.
        assertEquals(2, si.getTransform());
        si.flipVertical = true;
        assertEquals(3, si.getTransform());
        si.flipHorizontal = false;
        assertEquals(1, si.getTransform());
        assertNull(SpriteInfo.read(in(0, 3, 0)));
        // A caller's flip toggles the sprite's own: mirrored twice is unmirrored.
        assertEquals(0, Graphics2.combineTransform(2, true, false));
        // Starting from transform 1 (vertical), a horizontal flip from the caller adds the other
        // mirror and gives 3.
        assertEquals(3, Graphics2.combineTransform(1, true, false));
    }

    @Test
    public void byteHelpers() {
        // The round trips include -1 and `Integer.MIN_VALUE`, so the sign bit has to survive the
        // conversion both ways.
        for (int v : new int[] {0, 1, -1, 0x01020304, Integer.MIN_VALUE, 123456789}) {
            assertEquals(v, ByteUtil.readInt(ByteUtil.intToBytes(v), 0));
        }
        assertArrayEquals(new byte[] {1, 2, 3, 4}, ByteUtil.intToBytes(0x01020304));
        // Offset 1 skips the leading 9 and reads the next four bytes, most significant first.
        assertEquals(0x01020304, ByteUtil.readInt(new byte[] {9, 1, 2, 3, 4}, 1));

        int[] values = {5, -2, 9, 0, 5};
        ByteUtil.sort(values);
        assertArrayEquals(new int[] {-2, 0, 5, 5, 9}, values);

        int[][] rows = {{1, 30}, {2, 10}, {3, 20}, {4, 10}};
        ByteUtil.sortByColumn(rows, 1);
        // Rows sort on column 1, and the two rows keyed 10 keep their order, {2, 10} before {4,
        // 10}.
        assertArrayEquals(new int[][] {{2, 10}, {4, 10}, {3, 20}, {1, 30}}, rows);

        boolean low = false, high = false;
        // Up to 10000 draws stop as soon as both 0 and 1 have been seen, which shows that both
        // bounds are included.
        for (int i = 0; i < 10000 && !(low && high); i++) {
            int r = ByteUtil.randomInt(0, 1);
            assertTrue(r == 0 || r == 1);
            low |= r == 0;
            high |= r == 1;
        }
        assertTrue("both ends are reached", low && high);
    }
}

/*
 * Tests CharRingBuffer capacity, overwrite, peek and pop behaviour, BitFlags bit reading, and
 * RepeatingTask's repeat and stop, with the main looper idled to run posted work.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.NoSuchElementException;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void ringBufferRoundsCapacityAndOverwritesWhenFull() {
        // Capacity rounds up to a power of two, with 4 as the least: 1 gives 4, 5 gives 8 and 8
        // stays 8.
        assertEquals(4, new CharRingBuffer(1).remaining());
        assertEquals(8, new CharRingBuffer(5).remaining());
        assertEquals(8, new CharRingBuffer(8).remaining());

        CharRingBuffer buffer = new CharRingBuffer(4);
        for (char c : "abcde".toCharArray()) {
            // When the buffer is full, pushBack still returns true and drops the front: "abcde"
            // into four slots leaves "bcde".
            assertTrue(buffer.pushBack(c));
        }
        assertEquals("bcde", buffer.toString());
        assertTrue(buffer.endsWith("cde"));
        assertTrue(buffer.endsWith(new char[] {'d', 'e'}));
        assertFalse(buffer.endsWith("bcdef"));
        assertFalse(buffer.endsWith(new char[] {'c', 'e'}));
        assertEquals('b', buffer.peekFront());
        assertEquals('e', buffer.peekBack());

        // When the buffer is full, pushFront drops the back, so 'e' is lost and the result is
        // "xbcd".
        buffer.pushFront('x');
        assertEquals("xbcd", buffer.toString());
        assertEquals(0, buffer.remaining());
    }

    @Test
    public void ringBufferWrapsAndEmpties() {
        CharRingBuffer buffer = new CharRingBuffer(4);
        buffer.pushBack('a');
        buffer.pushBack('b');
        buffer.pushBack('c');
        assertEquals('a', buffer.popFront());
        assertEquals('b', buffer.popFront());
        // Two pops free room at the front, so these pushes go past the end of the four slots and
        // wrap.
        buffer.pushBack('d');
        buffer.pushBack('e');
        assertEquals("cde", buffer.toString());
        assertTrue(buffer.endsWith("de"));
        buffer.pushFront('z');
        assertEquals("zcde", buffer.toString());
        for (char c : "zcde".toCharArray()) {
            assertEquals(c, buffer.popFront());
        }
        assertEquals("", buffer.toString());
        // Peeking at an empty buffer returns 0, but popFront throws NoSuchElementException.
        assertEquals(0, buffer.peekFront());
        assertEquals(0, buffer.peekBack());
        try {
            buffer.popFront();
            throw new AssertionError("pop of an empty buffer");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void bitFlagsReadsBitThree() {
        // 12 is binary 1100, so the bit worth 8 is set; in 7, binary 0111, it is clear.
        assertTrue(BitFlags.isFlag8Set(12));
        assertFalse(BitFlags.isFlag8Set(7));
    }

    @Test
    public void repeatingTaskRepeatsUntilItsCallbackIsCleared() {
        final int[] runs = {0};
        RepeatingTask task = new RepeatingTask(() -> runs[0]++);
        // The task does not start itself; posting repeater once runs the callback immediately.
        task.handler.post(task.repeater);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 1000 ms more gives two further runs, because repeater keeps posting itself.
        assertEquals(3, runs[0]);

        // Clearing the callback stops the repeats, so 5.5 s of further idling adds no runs.
        task.callback = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(3, runs[0]);
    }
}

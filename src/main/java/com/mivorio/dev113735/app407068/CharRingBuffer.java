/*
 * A fixed-capacity character deque backed by a power-of-two array, where head marks the front and
 * count the number of stored chars, so slot (head + i) & mask holds the i-th char. Both push
 * methods overwrite when the buffer is full: pushFront drops the back char and pushBack drops the
 * front one. endsWith compares the back of the buffer, and toString copies the contents from front
 * to back.
 */
package com.mivorio.dev113735.app407068;

import java.util.NoSuchElementException;

public final class CharRingBuffer {

	private final char[] buffer;
	
	private int head;
	private int mask;	
	
	int count;
	
	public CharRingBuffer(int minCapacity){
		
		int c;
		if (minCapacity < 4) {
			c = 4;
        }
        else {
            // Rounds up to the next power of two so mask can act as a modulo; for example 5
            // becomes 4, smearing gives 7, and adding one gives 8, while 8 stays 8.
            c = minCapacity - 1;
            c |= c >>> 1;
            c |= c >>> 2;
            c |= c >>> 4;
            c |= c >>> 8;
            c |= c >>> 16;
            c = c + 1;
        }
		
        buffer = new char[c];
        mask = buffer.length - 1;
    }
	
	public final int remaining(){
		return buffer.length - count;
	}
	
	public final void pushFront(char c) {
        // Masking wraps a negative index, so head 0 with mask 7 gives 7; when full, this slot held
        // the back char, so count stays unchanged.
        head = (head - 1) & mask ;
        buffer[head] = c;
        if (count != buffer.length) {
        	++count;
        }
    }
	
	public final boolean endsWith(CharSequence string)
	{
		if (count < string.length())
		{
			return false;
		}
		int size = string.length();
		int index = head + count - string.length();
		for (int i = 0; i < size; ++i) {
			
			if (buffer[(index + i) & mask] != string.charAt(i))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public final boolean endsWith(char[] string)
	{
		if (count < string.length)
		{
			return false;
		}
		int size = string.length;
		int index = head + count - string.length;
		for (int i = 0; i < size; ++i) {
			
			if (buffer[(index + i) & mask] != string[i])
			{
				return false;
			}
		}
		
		return true;
	}
	
	public final char popFront() {
        char c;

        if (count == 0) {
            throw new NoSuchElementException();
        }

        c = buffer[head];
        head = (head + 1) & mask;
        --count;

        return c;
    }
	
	public final boolean pushBack(char c) {
        final int i;
        boolean result;
        
        
        i = (head + count) & mask;
        buffer[i] = c;

        // When full, the write landed on the front slot, so head advances to drop that oldest
        // char; the result is true either way.
        if (count == buffer.length) {
        	head = (head + 1) & mask;
        	result = true;
        }
        else {
        	++count;
        	result = true;
        }

        return result;
    }
	
	/**
	 * Returns 0 rather than throwing when empty, unlike popFront.
	 */
	public final char peekFront() {
        if (count == 0) {
            return 0;
        }
        return buffer[head];
    }
	
	public final char peekBack() {
        return count == 0 ? 0 : buffer[(head + count - 1) & mask];
    }
	
	@Override
	public final String toString() {
        
        char[] copy = new char[count];
       
        if (count > 0) {

            int endIndex = (head + count) & mask;

            // A run that does not wrap is copied in one step; otherwise the part from head to the
            // array end is copied first, then the wrapped part from index 0.
            if (head < endIndex) {

                System.arraycopy(buffer, head, copy, 0, count);

            } else {
                // A full buffer with head 0 gives endIndex 0, so the whole array is already in
                // order.
                if (head == 0) {

                    System.arraycopy(buffer, 0, copy, 0, count);

                } else if (head >= endIndex) {
                	
                    int n = buffer.length - head;
                    System.arraycopy(buffer, head, copy, 0, n);
                    System.arraycopy(buffer, 0, copy, n, endIndex);
                }
            }
        }

        return new String(copy);
    }
}

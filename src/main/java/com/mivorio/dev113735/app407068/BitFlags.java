/*
 * Tests whether bit 0x08 is set in an int flag word.
 */
package com.mivorio.dev113735.app407068;

public final class BitFlags {

	public static boolean isFlag8Set(int flags){
		int mask = 0x08;
		return (flags & mask) != 0;
	}
}

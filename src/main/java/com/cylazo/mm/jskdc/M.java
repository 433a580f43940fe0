/*
 * 16.16 fixed-point integer arithmetic. `fp` scales an int by 65536, and `mul`/`div` keep 16
 * fractional bits through long intermediates. `pct` builds on both. `sqrmag` and `sqrt` combine
 * into `mag` for vector lengths, and the `FP_` constants are values pre-scaled by `FP_1`.
 */
package com.cylazo.mm.jskdc;

public final class M {
	/**
	 * `FP` is the shift count (16), and `FP_1` = 1 << 16 represents 1.0.
	 */
	public static final int FPD = 2;
	public static final int FP = 16;
	public static final int FP_1 = 65536;
	public static final int FP_2 = 131072;
	public static final int FP_3 = 196608;
	public static final int FP_4 = 262144;
	public static final int FP_5 = 327680;
	public static final int FP_10 = 655360;
	public static final int FP_100 = 6553600;
	/**
	 * The low mask keeps the 16 fraction bits; the upper mask keeps the integer part.
	 */
	public static final int FP_LMASK = 65535;
	public static final int FP_UMASK = -65536;
	public static final int FP_SIN45 = 46340;
	public static final int FP_SIN40 = 42125;
	public static final int FP_SIN35 = 37589;
	public static final int FP_SIN30 = 32768;
	public static final int FP_SIN25 = 27696;
	public static final int FP_SIN20 = 22414;
	public static final int FP_SIN15 = 16961;
	public static final int FP_SIN10 = 11380;
	public static final int FP_COS10 = 64540;
	public static final int FP_COS15 = 63302;
	public static final int FP_COS20 = 61583;
	public static final int FP_COS25 = 59395;
	public static final int FP_COS30 = 56755;
	public static final int FP_COS35 = 53683;
	public static final int FP_COS40 = 50203;
	public static final int FP_COS45 = 46340;
	public static final int FP_COS1D5 = 65513;
	public static final int FP_COS2D5 = 65473;
	public static final int FP_COS3D5 = 65413;
	public static final int FP_COS4D5 = 65334;
	public static final int FP_COS5D5 = 65234;
	public static final int FP_COS6D5 = 65114;
	public static final int FP_COS7D5 = 64975;
	public static final int FP_COS8D5 = 64816;
	public static final int FP_COS9D5 = 64637;
	public static final int FP_COS4 = 65376;
	public static final int FP_COS5 = 65286;
	public static final int FP_COS6 = 65176;
	public static final int FP_COS7 = 65047;
	public static final int FP_COS8 = 64898;
	public static final int FP_COS9 = 64729;
	public static final int FP_COS2 = 65496;
	public static final int FP_COS1 = 65526;
	public static final int FP_COS3 = 65446;
	public static final int FP_COS11 = 64332;
	public static final int FP_COS12 = 64103;
	public static final int FP_COS13 = 63856;
	public static final int FP_COS14 = 63589;

	public static final int abs(int value) {
		return value < 0 ? -value : value;
	}

	public static final int div(int dividend, int divisor) {
		// Shifting the dividend up 32 before dividing and down 16 afterwards leaves 16 fraction
		// bits. Example: `div(fp(3), fp(2))` = (3·2^48)/(2·2^16) >> 16 = 98304 = 1.5. A zero
		// divisor throws `ArithmeticException`.
		return (int) (((long) dividend << 32) / divisor >> 16);
	}

	public static final long div(long dividend, long divisor) {
		// The dividend must fit in 31 bits, or the 32-bit left shift loses its top bits.
		return (dividend << 32) / divisor >> 16;
	}

	public static final int fp(int value) {
		return value << FP;
	}

	public static final int mag(int x, int y) {
		// Truncates the long root to int.
		return (int) sqrt(sqrmag(x, y));
	}

	public static final int mag(int x, int y, int z) {
		return (int) sqrt(sqrmag(x, y, z));
	}

	public static final int mul(int a, int b) {
		// Multiplies in long, then drops 16 bits. Example: `mul(fp(3), 32768)` = 196608·32768 >>
		// 16 = 98304 = 1.5.
		return (int) ((long) a * (long) b >> FP);
	}

	public static final int pct(int value, int percent) {
		// Example: `pct(fp(10), 50)` — the mul gives 655360·50 = 32768000, and `div` by `FP_100`
		// gives 327680 = `fp(5)`.
		return div(mul(value, percent << FP), FP_100);
	}

	public static final long sqr(int value) {
		return (long) value * (long) value >> FP;
	}

	public static final long sqrmag(int x, int y) {
		// Both squares are summed in long before one shift, so the result carries 16 fraction
		// bits.
		return ((long) x * (long) x + (long) y * (long) y) >> FP;
	}

	public static final long sqrmag(int x, int y, int z) {
		return ((long) x * (long) x + (long) y * (long) y
				+ (long) z * (long) z) >> FP;
	}

	// fixed-point square root by 16 Newton iterations
	public static final long sqrt(long square) {
		// Zero returns early, since a zero estimate would reach `div` as a divisor.
		if (square == 0) {
			return 0L;
		}

		// The start guess is (square + 1.0) / 2. Each step averages s with square/s, e.g. `fp(4)`:
		// 2.5, 2.05, … converging to 131072 = 2.0.
		long s0 = (square + FP_1) >>> 1;
		long s1 = (s0 + div(square, s0)) >>> 1;
		long s2 = (s1 + div(square, s1)) >>> 1;
		long s3 = (s2 + div(square, s2)) >>> 1;
		long s4 = (s3 + div(square, s3)) >>> 1;
		long s5 = (s4 + div(square, s4)) >>> 1;
		long s6 = (s5 + div(square, s5)) >>> 1;
		long s7 = (s6 + div(square, s6)) >>> 1;
		long s8 = (s7 + div(square, s7)) >>> 1;
		long s9 = (s8 + div(square, s8)) >>> 1;
		long s10 = (s9 + div(square, s9)) >>> 1;
		long s11 = (s10 + div(square, s10)) >>> 1;
		long s12 = (s11 + div(square, s11)) >>> 1;
		long s13 = (s12 + div(square, s12)) >>> 1;
		long s14 = (s13 + div(square, s13)) >>> 1;
		long s15 = (s14 + div(square, s14)) >>> 1;
		long s16 = (s15 + div(square, s15)) >>> 1;
		return s16;
	}
}

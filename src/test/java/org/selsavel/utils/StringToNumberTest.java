/*
 * Unit tests feed expression strings to StringToNumber and check both its return code and its
 * Number field. A return of 0 means the value was stored in Number, and a return of 1 means the
 * text was rejected.
 */
package org.selsavel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringToNumberTest {
	static void check(double expected, String func, double x) {
		StringToNumber s2n = new StringToNumber(func);
		assertEquals(func, 0, s2n.getNumber(x));
		assertEquals(func, expected, s2n.Number, 1e-9);
	}

	@Test
	public void prioritiesAndLeftToRightOrder() {
		check(3, "8-3-2", 0);
		// Expects 64, so ^ groups left to right: (2^3)^2 rather than 2^(3^2) = 512.
		check(64, "2^3^2", 0);
		check(14, "2+3*4", 0);
		check(1, "7%3", 0);
		check(1, "sin(x)^2+cos(x)^2", 0.7);
	}

	@Test
	public void implicitMultiplication() {
		check(18, "2x^2", 3);
		check(0.25, "1/2x", 2);
		check(8, "(x+1)(x-1)", 3);
		check(2 * Math.PI, "2PI", 0);
	}

	@Test
	public void unaryMinus() {
		check(-9, "-x^2", 3);
		check(-6, "2*-3", 0);
		check(-1, "(-x)", 1);
	}

	@Test
	public void functionsAndConstants() {
		check(1, "sin(PI/2)", 0);
		check(-1, "cos(PI)", 0);
		check(1, "tan(PI/4)", 0);
		check(1, "cot(PI/4)", 0);
		check(4, "sqrt(16)", 0);
		check(1, "ln(e)", 0);
		check(3, "2log8", 0);
		check(1, "SIN(Pi/2)", 0);
	}

	@Test
	public void errorsReturnOne() {
		for (String func : new String[] { "", "2+", "x y", "   " }) {
			StringToNumber s2n = new StringToNumber(func);
			s2n.Number = 42;
			assertEquals(func, 1, s2n.getNumber(1));
			// A rejected expression must leave Number at its earlier value, here 42.
			assertEquals(42, s2n.Number, 0);
		}
	}
}

/*
 * Checks number entry, operator precedence, brackets, the repeated-operator constant, the memory
 * keys and the error lock. It does this by pressing keys through Keypad on a calculator that
 * openCalculator rebuilds and clears before each test. Expectations chain within a test, so each
 * one depends on the keys pressed before it.
 */
package com.solvoza.calculator;

import static com.solvoza.calculator.Keypad.after;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest
{
	private Calculator calculator;

	@Before
	public void openCalculator()
	{
		calculator = Keypad.start();
	}

	@Test
	public void entryBuildsAndClearsTheDisplay() throws Exception
	{
		// The second "." is ignored.
		assertEquals("12.5", after(calculator, "1 2 . . 5"));
		// Entry stops at ten digits, so the eleventh key is dropped.
		assertEquals("1234567890", after(calculator, "AC 1 2 3 4 5 6 7 8 9 0 1"));
		// C clears only the current entry, 45, so the result is 6 + 1 = 7.
		assertEquals("7", after(calculator, "AC 4 5 C 6 + 1 ="));
		// AC also drops the pending 9 +.
		assertEquals("3", after(calculator, "AC 9 + AC 3 ="));
	}

	@Test
	public void arithmeticFollowsPrecedence() throws Exception
	{
		assertEquals("14", after(calculator, "2 + 3 x 4 ="));
		assertEquals("2.5", after(calculator, "1 0 / 4 ="));
		assertEquals("5", after(calculator, "1 0 - 2 x 3 + 1 ="));
		// Multiplication goes first: 1 - 6 + 4 = -1.
		assertEquals("-1", after(calculator, "1 - 2 x 3 + 4 ="));
		// sqrt acts on the entry 9 alone: 2 × 3 - 1 = 5.
		assertEquals("5", after(calculator, "2 x 9 sqrt - 1 ="));
		// Under a locale that uses a comma as its decimal separator, the display must still use
		// ".".
		Locale.setDefault(Locale.GERMANY);
		assertEquals("1.25", after(calculator, "1 / 4 = + 1 ="));
	}

	@Test
	public void bracketsGroupAndMultiply() throws Exception
	{
		assertEquals("20", after(calculator, "( 2 + 3 ) x 4 ="));
		// A number followed by "(" multiplies it: 3 × 5.
		assertEquals("15", after(calculator, "3 ( 2 + 3 ) ="));
		assertEquals("12", after(calculator, "2 x ( 3 + ( 4 - 1 ) ) ="));
		// After seven "(" presses, the display shows a depth of 6.
		assertEquals("[6       0", after(calculator, "AC ( ( ( ( ( ( ("));
		assertEquals("8", after(calculator, "AC 2 x ( 9 sqrt + 1 ) ="));
		// A minus right after "(" negates the next number.
		assertEquals("-6", after(calculator, "AC 2 x ( - 3 ) ="));
		// x^y binds tighter than x: 2 × 2³ = 16.
		assertEquals("16", after(calculator, "AC 2 x ( 1 + 1 ) x^y 3 ="));
		assertEquals("0", after(calculator, "AC ( sqrt"));
		assertEquals("0", after(calculator, "AC ( - ="));
	}

	@Test
	public void sameOperatorTwiceKeepsAConstant() throws Exception
	{
		// Pressing x twice keeps 2 × as a constant, so a later 4 = gives 8.
		assertEquals("6", after(calculator, "2 x x 3 ="));
		assertEquals("8", after(calculator, "4 ="));
	}

	@Test
	public void memoryKeys() throws Exception
	{
		// AC clears the display but keeps memory.
		assertEquals("5", after(calculator, "5 Min AC MR"));
		assertEquals("8", after(calculator, "3 M+ AC MR"));
		// INV M+ subtracts from memory: 8 - 2 = 6.
		assertEquals("6", after(calculator, "2 INV M+ AC MR"));
		assertEquals("0", after(calculator, "9 INV X<>Y"));
		assertEquals("9", after(calculator, "MR"));
		// A fraction is stored in memory as its decimal value.
		assertEquals("0.5", after(calculator, "AC 1 ab/c 2 Min AC MR"));
	}

	@Test
	public void errorsLockTheKeysUntilAllClear() throws Exception
	{
		assertEquals("E", after(calculator, "1 / 0 ="));
		// While in error, every key except AC is ignored, C included.
		assertEquals("E", after(calculator, "5 C MR"));
		assertEquals("0", after(calculator, "AC"));
		assertEquals("E", after(calculator, "1 ab/c 0 ="));
		// 1E99 × 10 overflows into the error state.
		assertEquals("E", after(calculator, "AC 1 EXP 9 9 x 1 0 ="));
	}

	@Test
	public void zeroResultShowsAsZero() throws Exception
	{
		assertEquals("0", after(calculator, "0 . 5 - 0 . 5 ="));
	}
}

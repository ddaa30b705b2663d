/*
 * Checks the calculator's functions by pressing keys through Keypad and comparing the display that
 * Keypad.after returns. That display is "E" when the static error flag is set, and otherwise the
 * output of fixDecimalPoint. Each test gets a calculator freshly cleared by Keypad.start, but
 * state carries over between the calls inside a test. As a result, each expected value depends on
 * all the keys pressed before it. The last test records what onDraw paints by passing a Canvas
 * subclass that logs bitmaps and text instead of drawing them.
 */
package com.solvoza.calculator;

import static com.solvoza.calculator.Keypad.after;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest
{
	/**
	 * Replaced before every test by openCalculator.
	 */
	private Calculator calculator;

	@Before
	public void openCalculator()
	{
		calculator = Keypad.start();
	}

	@Test
	public void scientificFunctions() throws Exception
	{
		assertEquals("0.25", after(calculator, "4 1/x"));
		// INV 1/x gives a factorial: 5 becomes 120.
		assertEquals("120", after(calculator, "5 INV 1/x"));
		assertEquals("3", after(calculator, "9 sqrt"));
		assertEquals("9", after(calculator, "3 INV sqrt"));
		assertEquals("2", after(calculator, "1 0 0 log"));
		assertEquals("100", after(calculator, "2 INV log"));
		assertEquals("0", after(calculator, "1 ln"));
		assertEquals("2.718281828", after(calculator, "1 INV ln"));
		// INV +/- takes a cube root: 27 becomes 3, and -27 becomes -3 further down.
		assertEquals("3", after(calculator, "2 7 INV +/-"));
		assertEquals("-5", after(calculator, "5 +/-"));
		// AC comes first so that x^y starts from a cleared state; 2 to the 10th power gives 1024.
		assertEquals("1024", after(calculator, "AC 2 x^y 1 0 ="));
		assertEquals("2", after(calculator, "8 INV x^y 3 ="));
		// x^y binds tighter than +: 4^(1/2) + 1 = 3.
		assertEquals("3", after(calculator, "4 x^y 1 ab/c 2 + 1 ="));
		assertEquals("1.5E03", after(calculator, "1 . 5 EXP 3"));
		// After EXP, +/- negates the exponent rather than the mantissa.
		assertEquals("1.5E-03", after(calculator, "+/-"));
		assertEquals("5", after(calculator, "sqrt 5"));
		// 8 EXP EXP 2 still enters 8E02, and 800 + 1 = 801.
		assertEquals("801", after(calculator, "AC 8 EXP EXP 2 + 1 ="));
		// EXP with no entry shows pi.
		assertEquals("3.141592654", after(calculator, "AC EXP"));
		assertEquals("-3", after(calculator, "2 7 +/- INV +/-"));
		// Every key sequence from here on must set the error state: square root or log of a
		// negative, ln 0, 10^400 and e^800 overflowing, the factorial of 3E9, a negative number to
		// the power 0.5, and the 0th root.
		assertEquals("E", after(calculator, "4 +/- sqrt"));
		assertEquals("E", after(calculator, "AC 0 ln"));
		assertEquals("E", after(calculator, "AC 2 +/- log"));
		assertEquals("E", after(calculator, "AC 4 0 0 INV log"));
		assertEquals("E", after(calculator, "AC 8 0 0 INV ln"));
		assertEquals("E", after(calculator, "AC 3 0 0 0 0 0 0 0 0 0 INV 1/x"));
		assertEquals("E", after(calculator, "AC 2 +/- x^y 0 . 5 ="));
		assertEquals("E", after(calculator, "AC 0 . 5 INV x^y 0 +"));
	}

	@Test
	public void trigonometryInEachMode() throws Exception
	{
		// Degrees are the mode a cleared calculator starts in.
		assertEquals("0.5", after(calculator, "3 0 sin"));
		assertEquals("30", after(calculator, "0 . 5 INV sin"));
		// One MODE press switches to radians, and EXP then gives pi, so cos pi = -1.
		assertEquals("-1", after(calculator, "MODE EXP cos"));
		assertEquals("1.175201194", after(calculator, "1 HYP sin"));
		// If HYP is pressed before the digit, the result is the plain sine of 1 radian.
		assertEquals("0.841470985", after(calculator, "HYP 1 sin"));
		// A second MODE press gives grads, where sin 100 = 1; a third press returns to degrees.
		assertEquals("1", after(calculator, "MODE 1 0 0 sin"));
		assertEquals("0.5", after(calculator, "MODE 3 0 sin"));
		assertEquals("E", after(calculator, "2 INV sin"));
		// sinh 100000 overflows.
		assertEquals("E", after(calculator, "AC 1 0 0 0 0 0 HYP sin"));
	}

	@Test
	public void degreesMinutesSeconds() throws Exception
	{
		// Each dms adds the next part: 30 + 15/60 + 36/3600 = 30.26.
		assertEquals("30.26", after(calculator, "3 0 dms 1 5 dms 3 6 dms"));
		// INV dms shows degrees, minutes and seconds separated by "!", and a second INV dms turns
		// them back into 30.26.
		assertEquals("30!15!36", after(calculator, "INV dms"));
		assertEquals("30.26", after(calculator, "INV dms"));
	}

	@Test
	public void fractions() throws Exception
	{
		// 1 ab/c 1 ab/c 2 enters one and a half.
		assertEquals("1.5", after(calculator, "1 ab/c 1 ab/c 2 ="));
		assertEquals("1.75", after(calculator, "3 ab/c 4 + 1 ="));
		// Pressing "." on a fraction shows it with "%" separators.
		assertEquals("1%2", after(calculator, "AC 1 ab/c 2 ."));
		assertEquals("1%2%3", after(calculator, "ab/c 3 ab/c"));
	}

	@Test
	public void polarAndRectangular() throws Exception
	{
		// INV + converts rectangular to polar: sqrt(3² + 4²) = 5, and X<>Y then shows the angle
		// atan(4/3) = 53.13 degrees.
		assertEquals("5", after(calculator, "3 INV + 4 ="));
		assertEquals("53.13010235", after(calculator, "X<>Y"));
		// INV - converts polar to rectangular: 7 cos 28.7° = 6.14 and 7 sin 28.7° = 3.36, and X<>Y
		// switches between the two.
		assertEquals("6.140023146", after(calculator, "7 INV - 2 8 . 7 ="));
		assertEquals("3.361564482", after(calculator, "X<>Y"));
		assertEquals("6.140023146", after(calculator, "X<>Y"));
	}

	@Test
	public void displayFormats() throws Exception
	{
		// INV ( 2 fixes the display to two decimals, so 10/3 shows 3.33.
		assertEquals("3.33", after(calculator, "INV ( 2 1 0 / 3 ="));
		// "(" shows the bracket depth in square brackets.
		assertEquals("[1       0", after(calculator, "("));
		// The fixed format is still in force, and dms output is unaffected by it.
		assertEquals("30!15!36", after(calculator, "AC 3 0 . 2 6 INV dms"));
		// INV Min restores the full-width display.
		assertEquals("3.333333333", after(calculator, "AC 1 0 / 3 = INV Min"));
		// INV ) gives scientific notation, and INV MR gives an exponent that is a multiple of
		// three.
		assertEquals("1.2345E04", after(calculator, "1 2 3 4 5 INV )"));
		assertEquals("12.345E03", after(calculator, "1 2 3 4 5 INV MR"));
	}

	@Test
	public void standardDeviationMode() throws Exception
	{
		// INV MODE enters SD mode, and each M+ adds one data point: 51, 52, 53, 53, 54, 54, 55,
		// 55.
		Keypad.press(calculator, "INV MODE 5 1 M+ 5 2 M+ 5 3 M+ M+ 5 4 M+ M+ 5 5 M+ M+");
		// "(" gives the count n = 8, X<>Y the sum 427, and ab/c the sum of squares 22805.
		assertEquals("8", after(calculator, "("));
		assertEquals("427", after(calculator, "X<>Y"));
		assertEquals("22805", after(calculator, "ab/c"));
		// ")" gives the mean, 427/8 = 53.375.
		assertEquals("53.375", after(calculator, ")"));
		// Min gives sqrt(22805/8 - 53.375²) = sqrt(1.734375), and MR gives the same value with n -
		// 1 = 7 as the divisor.
		assertEquals("1.316956719", after(calculator, "Min"));
		assertEquals("1.407885953", after(calculator, "MR"));
		// INV AC clears the data, so the count drops back to 0.
		assertEquals("0", after(calculator, "INV AC ("));
	}

	@Test
	public void randomNumber() throws Exception
	{
		double random = Double.parseDouble(after(calculator, "INV ."));
		assertTrue(random >= 0 && random < 1.001);
	}

	@Test
	public void drawsGlyphsIndicatorsAndError() throws Exception
	{
		List<Integer> glyphs = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		// drawBitmap logs each bitmap's top-left pixel colour, and drawText logs each string, so
		// the test sees what is painted and in which order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint)
			{
				glyphs.add(bitmap.getPixel(0, 0));
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
			}
		};
		// These keys leave memory set, INV pending, degrees mode and SD mode, which are the four
		// indicators expected below in that order.
		Keypad.press(calculator, "1 Min C INV MODE 2 . 5 INV");
		Keypad.content(calculator).draw(canvas);
		assertEquals(List.of(Color.rgb(225, 225, 215), Color.rgb(0, 128, 0), Color.rgb(64, 64, 64), Color.rgb(128, 0, 128)), glyphs);
		assertEquals(List.of("INV", "M", "DEG", "SD"), texts);
		glyphs.clear();
		texts.clear();
		// In the error state, two bitmaps are painted, the second with a red corner, and no
		// indicator text is drawn.
		Keypad.press(calculator, "AC 1 / 0 =");
		Keypad.content(calculator).draw(canvas);
		assertEquals(List.of(Color.rgb(225, 225, 215), Color.rgb(255, 0, 0)), glyphs);
		assertEquals(List.of(), texts);
	}
}

/*
 * Turns calculator entries that use % as a fraction separator into decimal numbers: a%b means a
 * over b, and a%b%c means a whole part a plus b over c. FractionButtonPress decides whether a key
 * press may add a separator. FractionFactorise splits the string, stores the parts in the static
 * fields and returns their value.
 */
package com.solvoza.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Fraction
{

	private static BigDecimal fractionInteger;
	private static BigDecimal fractionNumerator;
	private static BigDecimal fractionDivisor;

	/****************************************************************************************************************
	 * 
	 * Check if input line is at max fractional digits e.g. 123%123%123
	 * 
	 */
	public static boolean LimitMaxDigitsCheck(String input)
	{
		// Returns true once more than two characters follow the last %. For "12%345" the % is at
		// index 2 and 6 - 2 = 4 > 3, so it returns true; "12%34" gives 3 and returns false.
		int i = input.lastIndexOf("%");
		if (i == -1)
			return false;
		if ((input.length() - i) > 3)
			return true;
		return false;
	}

	/****************************************************************************************************************
	 * 
	 * Adds % key to the number string
	 * 
	 */
	public static String FractionButtonPress(String input)
	{
		int len = input.length();
		int numberOfPercentages = 0;
		// No separator is added to a decimal or exponent entry, nor a third one. A first separator
		// needs at most three characters before it, so "1234" stays unchanged. A press right after
		// a % is ignored, so "1%" stays "1%", while "1%2" becomes "1%2%".
		if (input.contains(".") || (input.contains("E")))
			return input;
		for (int i = 0; i < len; i++)
		{
			if (input.charAt(i) == '%')
			{
				numberOfPercentages++;
			}
		}
		if (numberOfPercentages >= 2)
			return input;
		if ((numberOfPercentages == 0) && (input.length() <= 3))
			return input + "%";
		int lastPercent = input.lastIndexOf("%");
		if (input.length() == (lastPercent + 1))
			return input;
		else
		{
			if (numberOfPercentages > 0)
				return input + "%";
			else
				return input;
		}
	}

	public static String FractionFactorise(String s)
	{
		int percentages = 0;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '%')
				percentages++;
		}
		if (percentages == 0)
			return s;

		String number[] = new String[3];
		int percentNumber = 0;
		int position = 0;
		for (int a = 0; a < s.length(); a++)
		{
			if (s.charAt(a) == '%')
			{
				percentNumber++;
				if (percentNumber == 1)
				{
					number[0] = s.substring(position, a);
					// A single % means the rest of the string is the divisor
					if (percentNumber == percentages)
						number[1] = s.substring(a + 1, s.length());
				}
				else if (percentNumber == 2)
				{
					number[1] = s.substring(position, a);
					number[2] = s.substring(a + 1, s.length());
				}
				position = a + 1;
			}
		}
		if (percentNumber == 1)
		{
			fractionInteger = BigDecimal.ZERO;
			fractionNumerator = new BigDecimal(number[0]);
			fractionDivisor = new BigDecimal(number[1]);
		}
		else if (percentNumber == 2)
		{
			fractionInteger = new BigDecimal(number[0]);
			fractionNumerator = new BigDecimal(number[1]);
			fractionDivisor = new BigDecimal(number[2]);
		}
		BigDecimal divide = BigDecimal.ZERO;
		boolean divideByZero = false;
		try
		{
			// Scale 110 with HALF_UP stops non-terminating quotients from throwing, so only a zero
			// divisor reaches the catch and "ERROR" is returned. For "1%2%4", 2 / 4 = 0.5 plus 1
			// gives 1.5, carried at scale 110.
			divide = fractionNumerator.divide(fractionDivisor, 110, RoundingMode.HALF_UP);
		}
		catch (ArithmeticException e)
		{
			divideByZero = true;
		}
		if (!divideByZero)
		{
			BigDecimal result = divide.add(fractionInteger);
			Calculator.convertBigDecimalToDisplay(result);
			return result.toString();
		}
		return "ERROR";
	}

}

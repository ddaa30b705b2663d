/*
 * Keeps a static store of up to 200 samples and computes count, sum, sum of squares, mean, and
 * population and sample standard deviation from it. Every getter reads the same array and count,
 * so clear resets all of them at once. Division runs in BigDecimal at scale 110; the square roots
 * go through double.
 */
package com.solvoza.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StandardDeviation
{
	private static final int MAX_SAMPLES = 200;

	private static int numberOfSamples = 0;
	private static BigDecimal[] samples = new BigDecimal[MAX_SAMPLES];
	private static BigDecimal[] samplesVariance = new BigDecimal[MAX_SAMPLES];

	public static void clear()
	{
		// Only the count is reset; old array entries stay but are never read, because every loop
		// stops at numberOfSamples and addSample overwrites them.
		numberOfSamples = 0;
	}

	public static void addSample(BigDecimal sample)
	{
		// Ignore samples once the store is full
		if (numberOfSamples >= MAX_SAMPLES)
			return;
		samples[numberOfSamples] = sample;
		numberOfSamples++;
	}

	public static BigDecimal getSumSamplesSquared()
	{
		BigDecimal sumOfSquares = BigDecimal.ZERO;
		for (int a = 0; a < numberOfSamples; a++)
		{
			BigDecimal square = samples[a].multiply(samples[a]);
			sumOfSquares = sumOfSquares.add(square);
		}
		return sumOfSquares;
	}

	public static BigDecimal getSumSamples()
	{
		BigDecimal sumOfSamples = BigDecimal.ZERO;
		for (int a = 0; a < numberOfSamples; a++)
		{
			sumOfSamples = sumOfSamples.add(samples[a]);
		}
		return sumOfSamples;
	}

	public static int getNumberOfSamples()
	{
		return numberOfSamples;
	}

	public static BigDecimal getMean()
	{
		BigDecimal mean = BigDecimal.ZERO;
		for (int a = 0; a < numberOfSamples; a++)
		{
			mean = mean.add(samples[a]);
		}
		BigDecimal divisor = new BigDecimal(numberOfSamples);
		BigDecimal result = BigDecimal.ZERO;
		try
		{
			// With no samples the divisor is zero and divide throws, so the catch returns a mean
			// of zero.
			result = mean.divide(divisor, 110, RoundingMode.HALF_UP);
		}
		catch (ArithmeticException e)
		{
			result = BigDecimal.ZERO;
		}
		return result;
	}

	public static BigDecimal getPopulation()
	{
		BigDecimal variance = BigDecimal.ZERO;
		BigDecimal mean = getMean();
		// Square the deviation of each sample from the mean
		for (int a = 0; a < numberOfSamples; a++)
		{
			samplesVariance[a] = samples[a].subtract(mean);
			samplesVariance[a] = samplesVariance[a].multiply(samplesVariance[a]);
		}
		// Now sum the squared deviations
		for (int a = 0; a < numberOfSamples; a++)
		{
			variance = variance.add(samplesVariance[a]);
		}

		BigDecimal divisor = new BigDecimal(numberOfSamples);
		BigDecimal result = BigDecimal.ZERO;
		try
		{
			result = variance.divide(divisor, 110, RoundingMode.HALF_UP);
		}
		catch (ArithmeticException e)
		{
			result = BigDecimal.ZERO;
		}
		// The root is taken on the double value, so the result has only double precision, and new
		// BigDecimal(double) keeps that value's full binary expansion. Help's sample data gives
		// sqrt(13.875 / 8) ≈ 1.316956719.
		double resultDouble = Math.pow(result.doubleValue(), 0.5d);
		result = new BigDecimal(resultDouble);
		return result;
	}

	public static BigDecimal getStandardDeviation()
	{
		BigDecimal variance = BigDecimal.ZERO;
		BigDecimal mean = getMean();
		// Square the deviation of each sample from the mean
		for (int a = 0; a < numberOfSamples; a++)
		{
			samplesVariance[a] = samples[a].subtract(mean);
			samplesVariance[a] = samplesVariance[a].multiply(samplesVariance[a]);
		}
		// Now sum the squared deviations
		for (int a = 0; a < numberOfSamples; a++)
		{
			variance = variance.add(samplesVariance[a]);
		}

		// Divides by n - 1 for the sample deviation: the same data gives sqrt(13.875 / 7) ≈
		// 1.407885953. With one sample the divisor is zero, so the catch yields zero.
		BigDecimal divisor = new BigDecimal((numberOfSamples - 1));
		BigDecimal result = BigDecimal.ZERO;
		try
		{
			result = variance.divide(divisor, 110, RoundingMode.HALF_UP);
		}
		catch (ArithmeticException e)
		{
			result = BigDecimal.ZERO;
		}
		double resultDouble = Math.pow(result.doubleValue(), 0.5d);
		result = new BigDecimal(resultDouble);
		return result;
	}

}

package com.solvoza.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;

/**
 * Presses keys by touching the screens at points of their 800 x 600 virtual layout, and reads the
 * calculator's display.
 */
final class Keypad
{
	private static final String[][] KEYS = {
		{ "POWER", "", "", "", "", "MODE" },
		{ "INV", "1/x", "sqrt", "log", "ln", "x^y" },
		{ "+/-", "dms", "HYP", "sin", "cos", "tan" },
		{ "ab/c", "X<>Y", "(", ")", "Min", "MR" },
		{ "7", "8", "9", "C", "AC" },
		{ "4", "5", "6", "x", "/" },
		{ "1", "2", "3", "+", "-" },
		{ "0", ".", "EXP", "=", "M+" } };
	private static final int[] ROW_Y = { 175, 225, 275, 325, 383, 442, 500, 557 };
	private static final int[] TOP_X = { 98, 227, 338, 458, 577, 697 };
	private static final int[] NUMBER_X = { 110, 254, 397, 541, 685 };

	static View content(Activity activity)
	{
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void touch(Activity activity, int x, int y)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		long now = SystemClock.uptimeMillis();
		content(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * dm.widthPixels / 800f, y * dm.heightPixels / 600f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the menu, touches Start and opens the calculator with the intent that the menu sends. */
	static Calculator start()
	{
		Startscreen menu = Robolectric.buildActivity(Startscreen.class).setup().get();
		touch(menu, 400, 150);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		Calculator calculator = Robolectric.buildActivity(Calculator.class, intent).setup().get();
		// The display and error state are static, so a new calculator still shows the last one's.
		press(calculator, "AC");
		return calculator;
	}

	/** Presses the keys named in a space-separated list, such as "1 0 - 2 x 3 + 1 =". */
	static void press(Calculator calculator, String keys)
	{
		for (String key : keys.split(" "))
		{
			int row = 0;
			while (!java.util.Arrays.asList(KEYS[row]).contains(key))
				row++;
			int col = java.util.Arrays.asList(KEYS[row]).indexOf(key);
			touch(calculator, (row < 4 ? TOP_X : NUMBER_X)[col], ROW_Y[row]);
		}
	}

	/** What onDraw draws: the FIX-formatted display, or E in error. */
	static String display(Calculator calculator) throws Exception
	{
		Field error = Calculator.class.getDeclaredField("error");
		error.setAccessible(true);
		if (error.getBoolean(null))
			return "E";
		Method fixDecimalPoint = Calculator.class.getDeclaredMethod("fixDecimalPoint");
		fixDecimalPoint.setAccessible(true);
		return (String) fixDecimalPoint.invoke(calculator);
	}

	/** Presses the keys and returns the display that they leave. */
	static String after(Calculator calculator, String keys) throws Exception
	{
		press(calculator, keys);
		return display(calculator);
	}
}

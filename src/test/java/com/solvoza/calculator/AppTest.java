/*
 * Runs the app's screens under Robolectric and checks how they hand over to each other. It starts
 * the launcher from the manifest's launch intent and advances the main looper by three seconds. It
 * then checks that the launcher has started Startscreen and is finishing. The menu, help screen
 * and calculator are driven through Keypad, which scales points of an 800 x 600 layout to the
 * display, and the started intents are read back from Robolectric's shadows.
 */
package com.solvoza.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	@Test
	public void launcherShowsSplashThenOpensMenu() throws Exception
	{
		// The launcher class is taken from the package manager rather than named, so the test
		// follows whichever activity the manifest marks as the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solvoza.calculator");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// idleFor moves the main looper's clock forward and runs posts that fall due; if the
		// launcher waited longer than three seconds, no intent would be queued and
		// next.getComponent() would throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Startscreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The menu is built with the intent the launcher sent, not a bare one.
		Startscreen menu = Robolectric.buildActivity(Startscreen.class, next).setup().get();
		assertTrue(Keypad.content(menu).isShown());
	}

	@Test
	public void menuOpensCalculatorAndHelp()
	{
		Startscreen menu = Robolectric.buildActivity(Startscreen.class).setup().get();
		// (400, 150) in the 800 x 600 layout must start Calculator.
		Keypad.touch(menu, 400, 150);
		assertEquals(Calculator.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Keypad.touch(menu, 400, 310);
		assertEquals(Help.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes each intent it returns, so null here means this touch
		// started nothing.
		Keypad.touch(menu, 400, 230);
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void helpShowsInstructionsAndCloses()
	{
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.Text01)).getText().toString();
		assertTrue(text.contains("algebraic precedence"));
		// The close button must set RESULT_OK and finish the screen.
		help.findViewById(R.id.Button03).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
		assertTrue(help.isFinishing());
	}

	@Test
	public void backAndPowerLeaveCalculator()
	{
		Calculator calculator = Keypad.start();
		// A back press is sent as a down and an up event, as a device sends it.
		calculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		calculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(calculator.isFinishing());
		// A new calculator is needed because the first one is already finishing.
		calculator = Keypad.start();
		Keypad.press(calculator, "POWER");
		assertTrue(calculator.isFinishing());
	}
}

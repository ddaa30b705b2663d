/*
 * Shows the start menu, drawn on a virtual 800 by 600 screen that is scaled to the real display.
 * Touches are scaled back the same way and hit-tested against the two drawn buttons: Start opens
 * Calculator and Instructions opens Help. An interstitial ad loads in the background, and the
 * static showAd displays it only after it has loaded. The static context and scale factors are set
 * in onCreate, so the static helpers depend on that having run.
 */
package com.solvoza.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Startscreen extends Activity
{
	private static float SCALEX;
	private static float SCALEY;
	private static final int MAX_SCREEN_X = 800;
	private static final int MAX_SCREEN_Y = 600;
	private Bitmap backgroundMenuImage;
	private static InterstitialAd mInterstitialAd;
	private static boolean adLoaded;
	Vibrator vibrate;

	private int tx, ty;

	private String debug = "";

	// Context that can be referenced from anywhere in the app.
	static Context context;
	DrawView drawview;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keep the context for the application so it can be retrieved by other
		// static methods
		context = this;

		// Set the screen to fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Set the onAdLoaded listener
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				adLoaded = true;
			}

			@Override
			public void onAdClosed()
			{
				// Refresh the main screen when the ad is finished
				drawview.invalidate();
			}
		});

		// Start loading the ad in the background.
		mInterstitialAd.loadAd(adRequestBuilder.build());

		// Prepare backgrounds
		drawview = new DrawView(this);
		setContentView(drawview);

		backgroundMenuImage = BitmapFactory.decodeResource(getResources(), R.drawable.menu);

		// Scale factors from the virtual screen to the real screen

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scale factors from virtual to real pixels. For example, a 1600 by 1200 display gives 2.0
		// on each axis.
		SCALEX = dm.widthPixels / (float) MAX_SCREEN_X;
		SCALEY = dm.heightPixels / (float) MAX_SCREEN_Y;

		// Get the vibrate service
		vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void showAd()
	{
		// adLoaded is set only by the onAdLoaded callback, so calls made before the ad arrives do
		// nothing.
		if (adLoaded)
			mInterstitialAd.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		backgroundMenuImage = null;
	}

	public static int getDipsToXPixels(float dips)
	{
		// Rounds by adding 0.5 before the int cast. With SCALEX 2.0, 150 becomes 300.
		return (int) (dips * SCALEX + 0.5f);
	}

	public static int getDipsToYPixels(float dips)
	{
		return (int) (dips * SCALEY + 0.5f);

	}

	public static float getXPixelsToDips(float pxs)
	{
		// Adds 0.5 so that the caller's int cast rounds. With SCALEX 2.0, pixel 301 gives 150.5 +
		// 0.5 = 151.
		return (float) ((pxs / SCALEX) + 0.5);
	}

	public static float getYPixelsToDips(float pxs)
	{
		return (float) ((pxs / SCALEY) + 0.5);

	}

	@Override
	public void onBackPressed()
	{
		// Ends the whole process rather than just finishing this activity.
		System.exit(0);
	}

	// DrawView class
	class DrawView extends View
	{
		public DrawView(Context context)
		{
			super(context);
		}

		Paint paint = new Paint();
		Rect destRect = new Rect(0, 0, 0, 0);

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(filter);

			// The background bitmap is stretched to fill the whole view, whatever its aspect
			// ratio.
			destRect.set(0, 0, getWidth(), getHeight());
			if (backgroundMenuImage != null)
			{
				canvas.drawBitmap(backgroundMenuImage, null, destRect, null);
			}

			// Text colour, shadow and size
			paint.setARGB(255, 220, 220, 255);
			paint.setShadowLayer(3, 3, 3, Color.BLUE);

			paint.setTextSize(getDipsToXPixels(80));
			paint.setTextAlign(Paint.Align.CENTER);
			// Draw the start and instructions buttons
			paint.setARGB(200, 80, 200, 80);
			paint.setShadowLayer(0, 3, 3, Color.BLUE);
			// The two button rectangles span virtual x 150 to 650 and y 100 to 200 and 260 to 360;
			// onTouchEvent tests these same bounds.
			canvas.drawRect(getDipsToXPixels(150), getDipsToYPixels(100), getDipsToXPixels(650), getDipsToYPixels(200), paint);
			canvas.drawRect(getDipsToXPixels(150), getDipsToYPixels(260), getDipsToXPixels(650), getDipsToYPixels(360), paint);
			paint.setARGB(255, 220, 220, 255);
			canvas.drawText("Start", getDipsToXPixels(MAX_SCREEN_X / 2), getDipsToYPixels(150 + 15), paint);
			canvas.drawText("Instructions", getDipsToXPixels(MAX_SCREEN_X / 2), getDipsToYPixels(310 + 15), paint);
			// Debugging only

			paint.setTextAlign(Paint.Align.LEFT);

			paint.setTextSize(getDipsToXPixels(40));
			canvas.drawText(debug, getDipsToXPixels(30), getDipsToYPixels(50), paint);

		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				tx = (int) getXPixelsToDips(event.getX());
				ty = (int) getYPixelsToDips(event.getY());

				// The bounds are exclusive, so a touch exactly on a button's edge is ignored.
				if ((tx > 150) && (tx < 650))
				{
					if ((ty > 100) && (ty < 200))
					{
						Intent startCalculatorView = new Intent(drawview.getContext(), Calculator.class);
						vibrate.vibrate(15);
						startActivityForResult(startCalculatorView, 0);
					}

					if ((ty > 260) && (ty < 360))
					{
						vibrate.vibrate(15);
						Intent startHelpView = new Intent(drawview.getContext(), Help.class);
						startActivityForResult(startHelpView, 0);
					}
				}
			}
			// Returning true for every event keeps this view receiving the rest of the gesture.
			return true;
		}

		@Override
		public boolean performClick()
		{
			super.performClick();
			return true;
		}

	}

}

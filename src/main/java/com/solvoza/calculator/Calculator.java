/*
 * Runs a full-screen scientific calculator drawn from bitmaps: a touch is located in an 800x600
 * reference grid, mapped by keyMap to a key code and applied by keyPress, which edits the display
 * string or the pending expression held as strings in operation_value. calculate folds that
 * expression one operand pair at a time, holding + and - back behind * and / and not folding
 * across an open bracket; equalsPressed finishes it. Results pass through
 * convertBigDecimalToDisplay into the static calcDisplay and calcDisplayStr. Each redraw paints
 * the keypad, then that string as seven-segment glyphs after fixDecimalPoint applies any FIX
 * setting.
 */
package com.solvoza.calculator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
 * Calculator
 */

public class Calculator extends Activity 
{
	/**
	 * The single view that draws the calculator and receives touches; it is invalidated after
	 * every recognised key so the new display appears.
	 */
	CalculatorView calculatorView;
	/**
	 * Keypad image stretched over the whole view on each draw; the touch hit boxes expect its
	 * buttons at fixed places in the 800x600 reference layout.
	 */
	private Bitmap backgroundCalcImage;
	/**
	 * Seven-segment glyph images, one per character drawLCD can show; each is decoded once in
	 * onCreate and drawn scaled into a cell 50 by 35 reference units.
	 */
	private Bitmap sevenSegment0;
	private Bitmap sevenSegment1;
	private Bitmap sevenSegment2;
	private Bitmap sevenSegment3;
	private Bitmap sevenSegment4;
	private Bitmap sevenSegment5;
	private Bitmap sevenSegment6;
	private Bitmap sevenSegment7;
	private Bitmap sevenSegment8;
	private Bitmap sevenSegment9;
	private Bitmap sevenSegmentDot;
	private Bitmap sevenSegmentMinus;
	private Bitmap sevenSegmentE;
	private Bitmap sevenSegmentFraction;
	private Bitmap sevenSegmentDegree;
	private Bitmap sevenSegmentOpenBracket;
	private Bitmap sevenSegmentClosedBracket;
	/**
	 * Vibrator fetched in the CalculatorView constructor; every recognised key press buzzes it for
	 * 15 ms.
	 */
	Vibrator vibrate;
	/**
	 * Width and height of the reference layout; onCreate divides the real screen size by these to
	 * get SCALEX and SCALEY, and every drawing position and hit box is written in these units.
	 */
	private static final int MAX_SCREEN_X = 800;
	private static final int MAX_SCREEN_Y = 600;
	// constants to specify button presses
	private static final int KEYMAP_0 = 0;
	private static final int KEYMAP_1 = 1;
	private static final int KEYMAP_2 = 2;
	private static final int KEYMAP_3 = 3;
	private static final int KEYMAP_4 = 4;
	private static final int KEYMAP_5 = 5;
	private static final int KEYMAP_6 = 6;
	private static final int KEYMAP_7 = 7;
	private static final int KEYMAP_8 = 8;
	private static final int KEYMAP_9 = 9;
	/**
	 * Digit codes equal their digit and the dot follows at 10, so range tests such as key >=
	 * KEYMAP_0 && key <= KEYMAP_DOT pick out number-entry keys; renumbering these breaks those
	 * tests.
	 */
	private static final int KEYMAP_DOT = 10;
	private static final int KEYMAP_EXP = 11;
	private static final int KEYMAP_C = 12;
	private static final int KEYMAP_AC = 13;
	private static final int KEYMAP_TIMES = 14;
	private static final int KEYMAP_DIVIDE = 15;
	private static final int KEYMAP_PLUS = 16;
	private static final int KEYMAP_MINUS = 17;
	private static final int KEYMAP_EQUAL = 18;
	private static final int KEYMAP_MEM_PLUS = 19;
	private static final int KEYMAP_POWER = 20;
	private static final int KEYMAP_MODE = 21;
	private static final int KEYMAP_INV = 121;
	private static final int KEYMAP_RECIP = 122;
	private static final int KEYMAP_SQ_ROOT = 123;
	private static final int KEYMAP_LOG = 124;
	private static final int KEYMAP_LN = 125;
	private static final int KEYMAP_X_TO_Y = 126;
	private static final int KEYMAP_PLUS_MINUS = 131;
	private static final int KEYMAP_DEG_MIN_SEC = 132;
	private static final int KEYMAP_HYP = 133;
	private static final int KEYMAP_SIN = 134;
	private static final int KEYMAP_COS = 135;
	private static final int KEYMAP_TAN = 136;
	private static final int KEYMAP_FRACTION = 141;
	private static final int KEYMAP_X_Y = 142;
	private static final int KEYMAP_OPEN_BRACKET = 143;
	private static final int KEYMAP_CLOSE_BRACKET = 144;
	private static final int KEYMAP_MIN = 145;
	private static final int KEYMAP_MR = 146;
	/**
	 * Returned by keyMap for any touch outside a button; onTouchEvent then does nothing.
	 */
	private static final int KEYMAP_NO_KEY = 65535;
	/**
	 * Upper limit on open brackets; a further open-bracket press is ignored until one is closed.
	 */
	private static final int MAX_PARENTHESIS = 6;
	/**
	 * Operator codes kept in operater_last and calcKConstantOperator, where 0 stands for no
	 * operator.
	 */
	private static final int OP_TIMES = 2;
	private static final int OP_DIVIDE = 3;
	private static final int OP_PLUS = 4;
	private static final int OP_MINUS = 5;
	private static final int OP_OPEN_BRACKET = 6;
	private static final int OP_CLOSE_BRACKET = 7;
	/**
	 * Angle units for trigonometry; the MODE key steps DEG, RAD, GRA and back to DEG.
	 */
	private static final int MODE_DEG = 0;
	private static final int MODE_RAD = 1;
	private static final int MODE_GRA = 2;
	/**
	 * Touch point in reference units, compared against the hit boxes in onTouchEvent.
	 */
	private int tx;
	private int ty;
	private int keymap;
	/**
	 * Key handled before the current one; it is updated only after keyPress returns, so inside
	 * keyPress it lets SIN, COS and TAN see whether HYP was the key just before.
	 */
	private int keymapLast = 0;
	/**
	 * Grid cell of the latest touch; 0 in either means the touch missed every button.
	 */
	private int keymap_row;
	private int keymap_col;
	/**
	 * Constant operand and its operator for the K mode set by pressing the same operator twice;
	 * while K is on, calculate applies them to the display on each equals or closing-bracket
	 * press.
	 */
	private BigDecimal calcKConstant = BigDecimal.ZERO;
	private int calcKConstantOperator = 0;
	/**
	 * Independent memory register; the memory flag mirrors whether it is nonzero and drives the M
	 * indicator.
	 */
	private BigDecimal calcMemory = BigDecimal.ZERO;
	/**
	 * Register exchanged with the display by the X_Y key; polar and rectangular conversions also
	 * leave their second result here, so X_Y shows it.
	 */
	private BigDecimal XYMemory = BigDecimal.ZERO;
	/**
	 * Base captured when x^y or its INV root form is pressed; the power is applied to the next
	 * entered value at the following operator or equals.
	 */
	private BigDecimal calcXtoY = BigDecimal.ZERO;
	/**
	 * First coordinate captured by INV + or INV -, combined with the display value at equals.
	 */
	private BigDecimal polarRec = BigDecimal.ZERO;
	/**
	 * INV shift state; most shifted actions clear it again, and drawLCD shows INV while set.
	 */
	private boolean invert = false;
	private boolean memory = false;
	private boolean kConstant = false;
	/**
	 * True while typing the two exponent digits after EXP appended "E00"; digit keys then roll
	 * into the exponent instead of appending.
	 */
	private boolean enterExp = false;
	private int mode = MODE_DEG;
	/**
	 * SD mode, toggled by INV MODE; in it several keys read StandardDeviation instead of their
	 * normal action, and M+ adds a sample.
	 */
	private boolean modeSD = false;
	/**
	 * Counts degree-minute-second presses: 0 before degrees, 1 before minutes, 2 before seconds;
	 * operators and equals set it back to 0.
	 */
	private int enterDegMinSec = 0;
	/**
	 * True while the display shows the d!m!s form built by INV DMS.
	 */
	private boolean showDegMinSec = false;
	/**
	 * Which pending power is waiting for its exponent: enterXtoY for x^y, enterXto1_Y for the y-th
	 * root.
	 */
	private boolean enterXtoY = false;
	private boolean enterXto1_Y = false;
	/**
	 * Pending rectangular-to-polar or polar-to-rectangular conversion, carried out by
	 * equalsPressed.
	 */
	private boolean rToP = false;
	private boolean pToR = false;
	/**
	 * Real pixels per reference unit, set in onCreate; static because the static getDips helpers
	 * read them, and 0 until onCreate has run.
	 */
	private static float SCALEX;
	private static float SCALEY;
	/**
	 * Decimal places forced on finished numbers; 99 means off, and 0 to 9 are set by INV (
	 * followed by a digit.
	 */
	private int fix = 99;
	/**
	 * Set by INV (; the next digit key becomes the FIX value instead of entering a digit.
	 */
	private boolean fixPressed = false;
	private boolean fractionShown = false;
	/**
	 * True when the next digit or dot must start a fresh entry replacing the display, as after an
	 * operator or a function result.
	 */
	private boolean operation_value_start = true;
	/**
	 * True when the display holds a computed function result; an operator then overwrites the
	 * current expression slot instead of taking a new one. A new entry, C, AC and equals clear it.
	 */
	private boolean operation_value_keyed = false;
	/**
	 * Index of the last filled slot in operation_value; 0 means the expression is empty.
	 */
	private int operation_total = 0;
	/**
	 * Pending expression as strings, operands and operators alternating from index 1, with "(" and
	 * ")" in slots of their own; 2 + 3 * gives [1]="2", [2]="+", [3]="3", [4]="*". Operator and
	 * bracket slots are recognised with ==, which only matches the string literals this class
	 * stores.
	 */
	private String operation_value[] = new String[100];
	/**
	 * Operator code of the immediately preceding key, 0 after any other key; the same operator
	 * twice in a row toggles K mode.
	 */
	private int operater_last = 0;
	/**
	 * Open brackets not yet closed, from 0 to MAX_PARENTHESIS; shown in the bracket prompt "[n".
	 */
	private int numberBrackets = 0;
	/**
	 * Read elsewhere through getRequestStopFlag; the only assignment in this class, in onCreate,
	 * sets it false.
	 */
	private static boolean requestStop = false;
	/**
	 * Numeric value behind the display; static so the static convertBigDecimalToDisplay can set
	 * it.
	 */
	private static BigDecimal calcDisplay = BigDecimal.ZERO;
	/**
	 * Text shown on the display; besides digits, '.', '-' and 'E' it can hold '!' between degrees,
	 * minutes and seconds, the bracket prompt starting with '[', and '%', which drawLCD shows as
	 * the fraction glyph.
	 */
	private static String calcDisplayStr = "0";
	/**
	 * Once set, keyPress ignores every key but AC and drawLCD shows only the E glyph.
	 */
	private static boolean error = false;
	
    
	/**
	 * Initializes execution model (called when activity starts for first time).
	 * 
	 * @param savedInstanceState Bundle for restoring activity state.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, as Android refuses window
		// features once content is set, so both window requests come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// create view to display stuff
		calculatorView = new CalculatorView(this);
		setContentView(calculatorView);
		// Bitmaps are decoded after the view is set but before onCreate returns; the first onDraw
		// runs later on the UI thread, so they are ready by then.
		backgroundCalcImage = BitmapFactory.decodeResource(getResources(), R.drawable.calculator);
		sevenSegment0 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment0);
		sevenSegment1 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment1);
		sevenSegment2 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment2);
		sevenSegment3 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment3);
		sevenSegment4 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment4);
		sevenSegment5 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment5);
		sevenSegment6 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment6);
		sevenSegment7 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment7);
		sevenSegment8 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment8);
		sevenSegment9 = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment9);
		sevenSegmentDot = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_dot);
		sevenSegmentMinus = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_minus);
		sevenSegmentE = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_e);
		sevenSegmentFraction = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_fraction);
		sevenSegmentDegree = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_degree);
		sevenSegmentOpenBracket = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_open_bracket);
		sevenSegmentClosedBracket = BitmapFactory.decodeResource(getResources(), R.drawable.seven_segment_closed_bracket);
		// An empty RelativeLayout is added as a second content layer over the calculator view.
		RelativeLayout relLayout = new RelativeLayout(this); 
	    addContentView(relLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scale factors from the reference layout to the screen, e.g. a 1600x1200 display gives
		// 2.0 for both.
		SCALEX = metrics.widthPixels / (float) MAX_SCREEN_X;
		SCALEY = metrics.heightPixels / (float) MAX_SCREEN_Y;
		requestStop = false;
		// Requests the first draw, which shows whatever the static display string holds, "0" in a
		// new process.
		calculatorView.postInvalidate();
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Converts a reference x to pixels, rounding by adding 0.5 before truncation; with SCALEX
	 * 1.35, 50 becomes 67.5 + 0.5 = 68. Only meaningful after onCreate set SCALEX.
	 */
	public static int getDipsToXPixels(float dips)
	{
		return ((int) (dips * SCALEX + 0.5f));
	}
	
	/**
	 * The y counterpart, using SCALEY.
	 */
	public static int getDipsToYPixels(float dips)
	{
		return ((int) (dips * SCALEY + 0.5f));
	}
	
	public static boolean getRequestStopFlag()
	{
		return requestStop;
	}
	
	
	/**
	 * Back closes the activity and calls Startscreen.showAd, as the POWER key does.
	 */
	public void onBackPressed()
	{ 
		finish();
		Startscreen.showAd();
	}
	
	
	/**
	 * Map button row and column to a key.
	 * 
	 * @param keymap_row The row in the key map.
	 * @param keymap_col The col in the key map.
	 * @return key press value.
	 */
	private int keyMap(int keymap_row, int keymap_col)
	{
		// A zero row or column means the touch fell between buttons. Rows 1 to 4 are six-column
		// function rows, of which row 1 has keys only at columns 1 and 6; rows 5 to 8 are
		// five-column number and operator rows, e.g. row 8, column 4 gives KEYMAP_EQUAL.
		if ((keymap_row != 0) && (keymap_col != 0))
		{
			if (keymap_row == 1)
			{
				if (keymap_col == 1)
					return KEYMAP_POWER; 
				else if (keymap_col == 6)
					return KEYMAP_MODE;
				else
					return KEYMAP_NO_KEY;
			}
			else if (keymap_row == 2) 
			{
				if (keymap_col == 1)
					return KEYMAP_INV; 
				else if (keymap_col == 2)
					return KEYMAP_RECIP;
				else if (keymap_col == 3)
					return KEYMAP_SQ_ROOT;
				else if (keymap_col == 4)
					return KEYMAP_LOG;
				else if (keymap_col == 5)
					return KEYMAP_LN;
				else if (keymap_col == 6)
					return KEYMAP_X_TO_Y;
				else
					return KEYMAP_NO_KEY;
			}
			else if (keymap_row == 3) 
			{
				if (keymap_col == 1)
					return KEYMAP_PLUS_MINUS; 
				else if (keymap_col == 2)
					return KEYMAP_DEG_MIN_SEC;
				else if (keymap_col == 3)
					return KEYMAP_HYP;
				else if (keymap_col == 4)
					return KEYMAP_SIN;
				else if (keymap_col == 5)
					return KEYMAP_COS;
				else if (keymap_col == 6)
					return KEYMAP_TAN;
				else
					return KEYMAP_NO_KEY;
			}
			else if (keymap_row == 4) 
			{
				if (keymap_col == 1)
					return KEYMAP_FRACTION; 
				else if (keymap_col == 2)
					return KEYMAP_X_Y;
				else if (keymap_col == 3)
					return KEYMAP_OPEN_BRACKET;
				else if (keymap_col == 4)
					return KEYMAP_CLOSE_BRACKET;
				else if (keymap_col == 5)
					return KEYMAP_MIN;
				else if (keymap_col == 6)
					return KEYMAP_MR;
				else
					return KEYMAP_NO_KEY;
			}
			else if (keymap_row == 5) 
			{
				// Rows 5 to 8 have no sixth-column key; such a touch falls through to the final
				// KEYMAP_NO_KEY.
				if (keymap_col == 1)
					return KEYMAP_7; 
				else if (keymap_col == 2)
					return KEYMAP_8;
				else if (keymap_col == 3)
					return KEYMAP_9;
				else if (keymap_col == 4)
					return KEYMAP_C;
				else if (keymap_col == 5)
					return KEYMAP_AC;
			}
			else if (keymap_row == 6) 
			{
				if (keymap_col == 1)
					return KEYMAP_4; 
				else if (keymap_col == 2)
					return KEYMAP_5;
				else if (keymap_col == 3)
					return KEYMAP_6;
				else if (keymap_col == 4)
					return KEYMAP_TIMES;
				else if (keymap_col == 5) 
					return KEYMAP_DIVIDE;
			}
			else if (keymap_row == 7) 
			{
				if (keymap_col == 1)
					return KEYMAP_1; 
				else if (keymap_col == 2)
					return KEYMAP_2;
				else if (keymap_col == 3)
					return KEYMAP_3;
				else if (keymap_col == 4)
					return KEYMAP_PLUS;
				else if (keymap_col == 5) 
					return KEYMAP_MINUS;
			}
			else if (keymap_row == 8) 
			{
				if (keymap_col == 1)
					return KEYMAP_0; 
				else if (keymap_col == 2)
					return KEYMAP_DOT;
				else if (keymap_col == 3)
					return KEYMAP_EXP;
				else if (keymap_col == 4)
					return KEYMAP_EQUAL;
				else if (keymap_col == 5) 
					return KEYMAP_MEM_PLUS;
			}
		}		
		return KEYMAP_NO_KEY;
	}
	
	
	/**
	 * Applies one key in stages: a fresh-entry reset for number keys, the key's own branch (INV
	 * usually choosing the second function), digit or exponent-digit editing, polar and
	 * rectangular capture, arithmetic operators, equals, and finally the random-number and EXP
	 * actions. A key can pass through several stages in one call, e.g. a digit is reset-checked
	 * and then appended.
	 */
	private void keyPress(int key) 
	{
		// After an error only AC gets through, so the display stays on E until cleared.
		if ((error == true) && (key != KEYMAP_AC))
			return;
		// check for key presses that neglect the building of a displayStr
		if ((operation_value_start == true) && (key >= KEYMAP_0) && (key <= KEYMAP_DOT) && (fixPressed == false))
		{
			// A number key at a fresh entry empties the display first; a dot starts from "0" so
			// the entry reads "0." rather than ".". With FIX pending the digit is left for the FIX
			// stage instead.
			if (fixPressed == false)
			{
				if (key != KEYMAP_DOT)
					calcDisplayStr = "";
				else
					calcDisplayStr = "0";
				operation_value_start = false;
				operation_value_keyed = false;
				enterExp = false;
			}
		}	
		if (key == KEYMAP_POWER) 
		{
			finish();
			Startscreen.showAd();
		}			
		else if (key == KEYMAP_MODE) 
		{
			// Without INV the angle mode steps on; with INV SD mode toggles and INV is consumed.
			if (invert == false)
			{
				mode++;
				if (mode > MODE_GRA)
					mode = MODE_DEG;
			}
			else
			{
				if (modeSD == false)
					modeSD = true;
				else
					modeSD = false;
				invert = false;
			}
		}			
		else if (key == KEYMAP_C) 
		{
			// C clears only the current entry; the pending expression, brackets, memory and K mode
			// stay.
			calcDisplayStr = "0";
			operation_value_start = true;
			operation_value_keyed = false;
			invert = false;
			enterExp = false;
			fixPressed = false;
			fractionShown = false;
		}			
		else if (key == KEYMAP_AC) 
		{
			// INV AC in SD mode clears just the samples. Otherwise AC clears the entry, error,
			// pending expression, brackets and pending powers or conversions, but keeps the memory
			// register, angle mode, SD mode and the FIX setting.
			if ((modeSD == true) && (invert == true))
			{
				StandardDeviation.clear();
				invert = false;
			}
			else
			{
				calcDisplayStr = "0";
				operation_value_start = true;
				operation_value_keyed = false;
				invert = false;
				kConstant = false;
				error = false;
				enterExp = false;
				XYMemory = BigDecimal.ZERO;
				enterDegMinSec = 0;
				showDegMinSec = false;
				enterXtoY = false;
				enterXto1_Y = false;
				calcXtoY = BigDecimal.ZERO;
				numberBrackets = 0;
				polarRec = BigDecimal.ZERO;
				rToP = false;
				pToR = false;
				fixPressed = false;
				fractionShown = false;
				operater_last = 0;
				operation_total = 0;
			}
		}			
		else if (key == KEYMAP_INV) 
		{
			if (invert == false)
				invert = true;
			else
				invert = false;
		}			
		else if (key == KEYMAP_RECIP) 
		{
			// 1/x to 20 decimal places, half-up; e.g. 3 gives 0.333…, shown as "0.333333333". Zero
			// sets the error display.
			if (invert == false)
			{
				Fraction.FractionFactorise(calcDisplayStr);
				BigDecimal bigDecimal = convertDisplayToBigDecimal(calcDisplayStr);
				if (bigDecimal.compareTo(BigDecimal.ZERO) == 0)
					error = true;
				else
				{
					calcDisplay = BigDecimal.ONE.divide(bigDecimal, 20, BigDecimal.ROUND_HALF_UP);
					convertBigDecimalToDisplay(calcDisplay);
					operation_value_start = true;
					operation_value_keyed = true;
				}
			}
			else 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				BigDecimal bigDecimal = convertDisplayToBigDecimal(calcDisplayStr);
				// Factorial of the integer part, so 5.7 gives 5! = 120. Zero or a negative value
				// leaves 1. From 70 on it stops at 70!, past 9.9999E99, so the error display shows.
				int factorial_number = bigDecimal.max(BigDecimal.ZERO).min(new BigDecimal("70")).intValue();
				calcDisplay = BigDecimal.ONE;
				// Multiplies 1 through n; for n = 0 the loop never runs and 1 remains.
				for (int factorial_value = 1; factorial_value < factorial_number + 1; factorial_value++)
					calcDisplay = calcDisplay.multiply(new BigDecimal(factorial_value));
				convertBigDecimalToDisplay(calcDisplay);
				operation_value_start = true;
				operation_value_keyed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_SQ_ROOT) 
		{
			if (invert == false)
			{
				Fraction.FractionFactorise(calcDisplayStr);
				BigDecimal bigDecimal = convertDisplayToBigDecimal(calcDisplayStr);
				// The square root comes from Math.pow in double precision; new BigDecimal(double)
				// keeps the exact binary value and the display formatting rounds it.
				Double sqRoot = Math.pow(bigDecimal.doubleValue(), 0.5);
				// A negative value has no square root and sets the error display.
				if (Double.isNaN(sqRoot) == true)
					error = true;
				else
				{
					calcDisplay = new BigDecimal(sqRoot);
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				operation_value_keyed = true;
			}
			else 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				BigDecimal bigDecimal = convertDisplayToBigDecimal(calcDisplayStr);
				// INV with the root key squares the value.
				Double sqRoot = Math.pow(bigDecimal.doubleValue(), 2);
				calcDisplay = new BigDecimal(sqRoot);
				convertBigDecimalToDisplay(calcDisplay);
				operation_value_start = true;
				operation_value_keyed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_LOG) 
		{
			if (invert == false) 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				// compareTo returns 1 only for positive values, so zero and negatives set the
				// error display.
				if (convertDisplayToBigDecimal(calcDisplayStr).compareTo(BigDecimal.ZERO) != 1)
					error = true;
				else
				{
					Double log = Math.log10(convertDisplayToBigDecimal(calcDisplayStr).doubleValue());
					calcDisplay = new BigDecimal(log);
					convertBigDecimalToDisplay(calcDisplay);
					operation_value_start = true;
					operation_value_keyed = true;
				}
			}
			else 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				// INV LOG gives 10 to the power of the display.
				Double EX = Math.pow(10, convertDisplayToBigDecimal(calcDisplayStr).doubleValue());
				// Beyond the double range the power is infinite and sets the error display.
				if (Double.isInfinite(EX) == true)
					error = true;
				else
				{
					calcDisplay = new BigDecimal(EX);
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				operation_value_keyed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_LN) 
		{
			if (invert == false) 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				// As with LOG, ln needs a positive value.
				if (convertDisplayToBigDecimal(calcDisplayStr).compareTo(BigDecimal.ZERO) != 1)
					error = true;
				else
				{
					Double ln = Math.log(convertDisplayToBigDecimal(calcDisplayStr).doubleValue());
					calcDisplay = new BigDecimal(ln);
					convertBigDecimalToDisplay(calcDisplay);
					operation_value_start = true;
					operation_value_keyed = true;
				}
			}
			else 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				// INV LN gives e to the power of the display.
				Double exln = Math.pow(Math.E, convertDisplayToBigDecimal(calcDisplayStr).doubleValue());
				// Beyond the double range the power is infinite and sets the error display.
				if (Double.isInfinite(exln) == true)
					error = true;
				else
				{
					calcDisplay = new BigDecimal(exln);
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				operation_value_keyed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_X_TO_Y) 
		{
			if (invert == false) 
			{
				// Only records the base and which power is pending; the exponent is typed next and
				// the power is worked out at the next operator or at equals.
				enterXtoY = true;
				enterXto1_Y = false;
				Fraction.FractionFactorise(calcDisplayStr);
				calcXtoY = convertDisplayToBigDecimal(calcDisplayStr);
				operation_value_start = true;
			}
			else 
			{
				// The INV form takes the y-th root, computed as x^(1/y).
				enterXtoY = false;
				enterXto1_Y = true;
				Fraction.FractionFactorise(calcDisplayStr);
				calcXtoY = convertDisplayToBigDecimal(calcDisplayStr);
				operation_value_start = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_PLUS_MINUS)
		{
			if (invert == false) 
			{
				// Outside exponent entry the sign of the whole value flips; during exponent entry
				// the later exponent stage flips the exponent's sign instead.
				if (enterExp == false)
				{
					Fraction.FractionFactorise(calcDisplayStr);
					calcDisplay = convertDisplayToBigDecimal(calcDisplayStr);
					convertBigDecimalToDisplay(calcDisplay.negate());
				}
			}
			else
			{
				Fraction.FractionFactorise(calcDisplayStr);
				// Cube root through the exponent 0.3333333333333, taken of the magnitude and given the
				// value's sign, so -27 gives -3.
				double cube_number = convertDisplayToBigDecimal(calcDisplayStr).doubleValue();
				Double cube_root = Math.copySign(Math.pow(Math.abs(cube_number), 0.3333333333333), cube_number);
				calcDisplay = new BigDecimal(cube_root);
				convertBigDecimalToDisplay(calcDisplay);
				operation_value_start = true;
				operation_value_keyed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_DEG_MIN_SEC)
		{
			if (invert == false) 
			{
				// A display already in d!m!s form is left alone. Successive presses build a
				// decimal angle: 30, DMS, 15, DMS, 36, DMS gives 30 + 15/60 + 36/3600 = 30.26. A
				// displayed "0" for minutes or seconds is skipped.
				if (calcDisplayStr.contains("!") == false)
				{
					BigDecimal displayNumber = convertDisplayToBigDecimal(calcDisplayStr);
					if (enterDegMinSec == 0)
					{
						calcDisplay = displayNumber;
						enterDegMinSec++;
					}
					else if (enterDegMinSec == 1)
					{
						if (calcDisplayStr.equals("0") == false)
						{
							BigDecimal displayMins = displayNumber.divide(new BigDecimal("60"), 20, BigDecimal.ROUND_HALF_UP);
							calcDisplay = calcDisplay.add(displayMins);
						}
						enterDegMinSec++;
					}
					else if (enterDegMinSec == 2)
					{
						if (calcDisplayStr.equals("0") == false)
						{
							BigDecimal displaySecs = displayNumber.divide(new BigDecimal("3600"), 20, BigDecimal.ROUND_HALF_UP);
							calcDisplay = calcDisplay.add(displaySecs);
						}
						enterDegMinSec++;
					}
					convertBigDecimalToDisplay(calcDisplay);
					operation_value_start = true;
				}
			}
			else
			{
				// INV DMS splits the display into whole degrees, whole minutes and rounded seconds
				// joined by '!': for 30.26, minutes are 0.26 × 60 = 15.6, so 15, and seconds 0.6 ×
				// 60 = 36, shown as "30!15!36". A second INV DMS restores the decimal value from
				// calcDisplay.
				if (showDegMinSec == false)
				{	
					showDegMinSec = true;
					calcDisplay = convertDisplayToBigDecimal(calcDisplayStr);
					BigDecimal degMinutes = (calcDisplay.subtract(new BigDecimal(calcDisplay.intValue()))).multiply(new BigDecimal("60"));
					BigDecimal minSeconds = (degMinutes.subtract(new BigDecimal(degMinutes.intValue()))).multiply(new BigDecimal("60")).setScale(0, RoundingMode.HALF_UP);
					calcDisplayStr = calcDisplay.intValue() + "!" + degMinutes.intValue() + "!" + minSeconds.intValue();
					operation_value_start = true;
				}
				else
				{
					showDegMinSec = false;
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				invert = false;
			}
		}			
		else if ((key == KEYMAP_SIN) || (key == KEYMAP_COS) || (key == KEYMAP_TAN))
		{
			// The angle is converted to radians from DEG or GRA before the HYP test, so hyperbolic
			// functions get the converted argument too. HYP counts only when it was the key
			// pressed just before.
			if (invert == false) 
			{
				Fraction.FractionFactorise(calcDisplayStr);
				BigDecimal value = convertDisplayToBigDecimal(calcDisplayStr);
				if (mode == MODE_DEG) 
					value = convertDegToRad(value);
				else if (mode == MODE_GRA) 
					value = convertGraToRad(value);
				Double trigValue = 0.0;
				if (keymapLast != KEYMAP_HYP) 
				{
					if (key == KEYMAP_SIN)
						trigValue = Math.sin(value.doubleValue());
					else if (key == KEYMAP_COS)
						trigValue = Math.cos(value.doubleValue());
					else if (key == KEYMAP_TAN)
						trigValue = Math.tan(value.doubleValue());
				}
				else 
				{
					if (key == KEYMAP_SIN)
						trigValue = Math.sinh(value.doubleValue());
					else if (key == KEYMAP_COS)
						trigValue = Math.cosh(value.doubleValue());
					else if (key == KEYMAP_TAN)
						trigValue = Math.tanh(value.doubleValue());
				}
				// sinh or cosh beyond the double range is infinite and sets the error display.
				if (Double.isInfinite(trigValue) == true)
					error = true;
				else
				{
					calcDisplay = new BigDecimal(trigValue);
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				operation_value_keyed = true;
			}
			else 
			{
				// Inverse functions take the display as is and convert their radian result into
				// the current angle unit; out-of-range input such as asin(2) gives NaN and sets
				// the error display.
				Fraction.FractionFactorise(calcDisplayStr);
				BigDecimal value = convertDisplayToBigDecimal(calcDisplayStr);
				Double trigValue = 0.0;
				if (keymapLast != KEYMAP_HYP) 
				{
					if (key == KEYMAP_SIN)
						trigValue = Math.asin(value.doubleValue());
					else if (key == KEYMAP_COS)
						trigValue = Math.acos(value.doubleValue());
					else if (key == KEYMAP_TAN)
						trigValue = Math.atan(value.doubleValue());
				}
				else 
				{
					if (key == KEYMAP_SIN)
						trigValue = asinh(value.doubleValue());
					else if (key == KEYMAP_COS)
						trigValue = acosh(value.doubleValue());
					else if (key == KEYMAP_TAN)
						trigValue = atanh(value.doubleValue());
				}
				if ((Double.isNaN(trigValue) == true) || (Double.isInfinite(trigValue) == true))
					error = true;
				else
				{
					if (mode == MODE_DEG) 
						calcDisplay = convertRadToDeg(new BigDecimal(trigValue));
					else if (mode == MODE_GRA) 
						calcDisplay = convertRadToGra(new BigDecimal(trigValue));
					else
						calcDisplay = new BigDecimal(trigValue);
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				operation_value_keyed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_FRACTION) 
		{
			// Outside SD mode Fraction.FractionButtonPress gets the display string and its return
			// becomes the new display; in SD mode the key shows
			// StandardDeviation.getSumSamplesSquared().
			if (invert == false) 
			{
				if (modeSD == false)
					calcDisplayStr = Fraction.FractionButtonPress(calcDisplayStr);
				else
				{
					convertBigDecimalToDisplay(StandardDeviation.getSumSamplesSquared());
					operation_value_start = true;
				}
			}						
		}			
		else if (key == KEYMAP_X_Y) 
		{
			if (invert == false)
			{
				// Exchanges display and XYMemory: the old register is shown and the display value
				// stored. In SD mode the key shows StandardDeviation.getSumSamples().
				if (modeSD == false)
				{
					Fraction.FractionFactorise(calcDisplayStr);
					BigDecimal newXYMemory = convertDisplayToBigDecimal(calcDisplayStr);
					convertBigDecimalToDisplay(XYMemory);
					XYMemory = newXYMemory;
					operation_value_start = true;
				}
				else
				{
					convertBigDecimalToDisplay(StandardDeviation.getSumSamples());
					operation_value_start = true;
				}
			}
			else
			{
				// INV X_Y stores the display into memory, sets the M flag by whether it is
				// nonzero, and clears the display to 0.
				Fraction.FractionFactorise(calcDisplayStr);
				calcMemory = convertDisplayToBigDecimal(calcDisplayStr);
				if (calcMemory.compareTo(BigDecimal.ZERO) == 0)
					memory = false;
				else
					memory = true;
				calcDisplayStr = "0";
				operation_value_start = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_OPEN_BRACKET) 
		{
			if (invert == false)
			{
				if (modeSD == false)
				{
					// If the last slot is not an operator, an implicit multiply is inserted: "3 ("
					// becomes 3 * (, and with nothing entered the factor is 1. Then "(" takes its
					// own slot and the display shows a prompt starting "[n" with the bracket
					// depth.
					if (numberBrackets < MAX_PARENTHESIS) 
					{
						// Implement 3(2+3) = 3*(2+3)
						if ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "/") || (operation_value[operation_total] == "*"))
						{
						}
						else
						{
							operation_total++;
							if ((operation_value_start == true) && (operation_value_keyed == false)) 
								operation_value[operation_total] = "1";
							else
								operation_value[operation_total] = calcDisplayStr;
							operation_total++;
							operation_value[operation_total] = "*";
						}
						operater_last = OP_OPEN_BRACKET;
						operation_total++;
						operation_value[operation_total] = "(";
						numberBrackets++;
						calcDisplayStr = "[" + numberBrackets + "       0";
						operation_value_start = true;
					}
				}
				else
				{
					int numberSamples = StandardDeviation.getNumberOfSamples();
					convertBigDecimalToDisplay(new BigDecimal(numberSamples));
					operation_value_start = true;
				}
			}
			else
			{
				// INV ( arms FIX: the next digit key sets the number of decimal places.
				fixPressed = true;
				invert = false;
			}
		}			
		else if (key == KEYMAP_CLOSE_BRACKET) 
		{
			if (invert == false)
			{
				if (modeSD == false)
				{
					if (numberBrackets > 0) 
					{
						// Nothing typed since the bracket opened (display "0" or the bracket
						// prompt) adds no operand, and a display equal to the last slot, such as a
						// result already stored there, is not added twice.
						if ((operation_value_start == true) && ((calcDisplayStr == "0") || (calcDisplayStr.charAt(0) == '[')))
						{
						} 					
						else 
						{
							if (operation_value[operation_total].equals(calcDisplayStr))
							{
							} 					
							else 
							{
								operation_total++;
								operation_value[operation_total] = calcDisplayStr;
							}
						}
						// An empty pair "()" gets the operand 0.
						if (operation_value[operation_total] == "(")
						{
							operation_total++;
							operation_value[operation_total] = "0";
							calcDisplay = BigDecimal.ZERO;
							convertBigDecimalToDisplay(calcDisplay);
						}
						// ")" goes into a new slot after an operand but replaces a trailing
						// operator.
						if ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "*") || (operation_value[operation_total] == "/"))
						{
						}
						else
							operation_total++;
						operation_value[operation_total] = ")";
						numberBrackets--;
						operater_last = OP_CLOSE_BRACKET;
						// Folds the innermost pair and collapses "( x )" to x; the second pass
						// finishes a pending + or - that now sits before the result.
						calculate(false);
						if ((kConstant == false) && (operation_total >= 3) && ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == ")")) && ((operation_value[operation_total-2] == "+") || (operation_value[operation_total-2] == "-")))
						{
							calculate(true);
						}
						operation_value_start = true;
					}
					else
					{
						// With no bracket open, ) acts as equals.
						equalsPressed();
					}
				}
				else
				{
					convertBigDecimalToDisplay(StandardDeviation.getMean());
					operation_value_start = true;
				}	
			}
			else
			{
				// INV ) reshows the display in scientific notation: 12345 becomes "1.2345E4",
				// padded by expStringConstruct to "1.2345E04".
				calcDisplay = convertDisplayToBigDecimal(calcDisplayStr);
				calcDisplayStr = new DecimalFormat("0.######E0", DecimalFormatSymbols.getInstance(Locale.US)).format(calcDisplay);
				expStringConstruct();
				operation_value_start = true;
				invert = false;
			}								
		}			
		else if (key == KEYMAP_MIN) 
		{
			// Stores the display in the memory register and sets the M flag by whether it is
			// nonzero; in SD mode the key shows StandardDeviation.getPopulation() instead.
			if (invert == false)
			{
				//Calculator
				if (modeSD == false)
				{
					Fraction.FractionFactorise(calcDisplayStr);
					calcMemory = convertDisplayToBigDecimal(calcDisplayStr);
					if (calcMemory.compareTo(BigDecimal.ZERO) == 0)
						memory  = false;
					else
						memory = true;
				}
				else
				{
					//Standard Deviation 
					convertBigDecimalToDisplay(StandardDeviation.getPopulation());
					operation_value_start = true;
				}
			}
			else
			{
				// INV MIN turns FIX off and, if the display is in E notation, reshows calcDisplay
				// in the normal format.
				boolean expValue = checkDisplayExp();
				if (expValue == true)
				{
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				invert = false;
				fix = 99;
				fixPressed = false;
			}				
		}			
		else if (key == KEYMAP_MR) 
		{
			if (invert == false)
			{
				// MR shows the memory register; in SD mode
				// StandardDeviation.getStandardDeviation().
				if (modeSD == false)
				{
					convertBigDecimalToDisplay(calcMemory);
					operation_value_start = true;
				}
				else 
				{
					convertBigDecimalToDisplay(StandardDeviation.getStandardDeviation());
					operation_value_start = true;
				}
			}
			else
			{
				// INV MR reshows the display in engineering notation, whose exponent is a multiple
				// of 3: 12345 becomes "12.345E3", then "12.345E03".
				calcDisplay = convertDisplayToBigDecimal(calcDisplayStr);
				calcDisplayStr = new DecimalFormat("##0.######E0", DecimalFormatSymbols.getInstance(Locale.US)).format(calcDisplay);
				if (calcDisplayStr.contains("E"))
					expStringConstruct();
				operation_value_start = true;
				invert = false;
			}								
		}			
		else if (key == KEYMAP_MEM_PLUS) 
		{
			// M+ adds the display to memory and INV M+ subtracts it; in SD mode the display value
			// is added as a sample. Either way the next digit starts a new entry.
			Fraction.FractionFactorise(calcDisplayStr);		
			BigDecimal displayValue = convertDisplayToBigDecimal(calcDisplayStr);
			if (modeSD == false)
			{
				if (invert == false)
					calcMemory = calcMemory.add(displayValue);
				else
				{
					calcMemory = calcMemory.subtract(displayValue);
					operation_value_start = true;
					invert = false;
				}
				if (calcMemory.compareTo(BigDecimal.ZERO) == 0)
					memory = false;
				else
					memory = true;
				operation_value_start = true;
			}
			else
			{	
				StandardDeviation.addSample(displayValue);
				operation_value_start = true;
			}
		}			
		// Number-entry stage, run for every key but changing the display only for digits and dot.
		// The digit count ignores one '.' and one '-', so entry stops at 10 digits, e.g.
		// "-1234567.891" counts 10.
		if (enterExp == false)		
		{
			int numberDigits = calcDisplayStr.length();
			if (calcDisplayStr.contains(".") == true)
				numberDigits--;
			if (calcDisplayStr.contains("-") == true)
				numberDigits--;
			// A pending FIX takes the digit itself as the number of decimal places, 0 to 9.
			if ((fixPressed == true) && (key >= KEYMAP_0) && (key <= KEYMAP_9))
			{
				fixPressed = false;
				fix = key;
			}
			else if (numberDigits < 10)
			{
				// Entry also stops when Fraction.LimitMaxDigitsCheck returns true for the display.
				if (Fraction.LimitMaxDigitsCheck(calcDisplayStr) == false)
				{
					if (key == KEYMAP_0) 
					{
						// A lone "0" is never extended by 0, and any other digit replaces it, so
						// "0" then 5 reads "5".
						if (calcDisplayStr.equals("0") == false)
							calcDisplayStr += "0";
					}
					else if (key == KEYMAP_1) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "1";	
						else
							calcDisplayStr += "1"; 
					}
					else if (key == KEYMAP_2) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "2";
						else
							calcDisplayStr += "2";
					}
					else if (key == KEYMAP_3) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "3";
						else
							calcDisplayStr += "3";
					}
					else if (key == KEYMAP_4) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "4";
						else
							calcDisplayStr += "4";
					}
					else if (key == KEYMAP_5) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "5";
						else
							calcDisplayStr += "5";
					}
					else if (key == KEYMAP_6) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "6";
						else
							calcDisplayStr += "6";
					}
					else if (key == KEYMAP_7) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "7";
						else
							calcDisplayStr += "7";
					}
					else if (key == KEYMAP_8) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "8";
						else
							calcDisplayStr += "8";
					}
					else if (key == KEYMAP_9) 
					{
						if (calcDisplayStr.equals("0") == true)
							calcDisplayStr = "9";
						else
							calcDisplayStr += "9";
					}
					else if (key == KEYMAP_DOT) 
					{
						// A second dot, or a dot in a fraction display, is ignored.
						if ((calcDisplayStr.contains("%") == false) && (calcDisplayStr.contains(".") == false))
							calcDisplayStr += ".";
					}
				}					
			}
		}
		else
		{
			// Exponent entry: a digit shifts the two exponent digits left and fills the last, e.g.
			// "1.5E03" and 7: the first step gives "1.5E30", the second "1.5E37". From "E00",
			// typing 5 gives "E05".
			String newChar = "";
			if ((key >= KEYMAP_0) && (key <= KEYMAP_9))
			{
				if (key == KEYMAP_0) 
				{
					newChar = "0";
				}
				else if (key == KEYMAP_1) 
				{
					newChar = "1";
				}
				else if (key == KEYMAP_2) 
				{
					newChar = "2";
				}
				else if (key == KEYMAP_3) 
				{
					newChar = "3";
				}
				else if (key == KEYMAP_4) 
				{
					newChar = "4";
				}
				else if (key == KEYMAP_5) 
				{
					newChar = "5";
				}
				else if (key == KEYMAP_6) 
				{
					newChar = "6";
				}
				else if (key == KEYMAP_7) 
				{
					newChar = "7";
				}
				else if (key == KEYMAP_8) 
				{
					newChar = "8";
				}
				else if (key == KEYMAP_9) 
				{
					newChar = "9";
				}
				calcDisplayStr = calcDisplayStr.substring(0, calcDisplayStr.length() - 2) + calcDisplayStr.substring(calcDisplayStr.length() - 1, calcDisplayStr.length()) + "0";
				calcDisplayStr = calcDisplayStr.substring(0, calcDisplayStr.length() - 1) + newChar;
			}
			// +/- during exponent entry toggles the minus right after E.
			if (key == KEYMAP_PLUS_MINUS)
			{
				if (calcDisplayStr.contains("E-") == true)
					calcDisplayStr = calcDisplayStr.replace("E-", "E");
				else
					calcDisplayStr = calcDisplayStr.substring(0, calcDisplayStr.indexOf("E") + 1) + "-" + calcDisplayStr.substring(calcDisplayStr.indexOf("E") + 1, calcDisplayStr.length());
			}
		}
		// INV + stores the display as x for a rectangular-to-polar conversion finished by equals
		// with y.
		if ((invert == true) && (key == KEYMAP_PLUS))
		{
			Fraction.FractionFactorise(calcDisplayStr);
			polarRec = convertDisplayToBigDecimal(calcDisplayStr);
			rToP = true;
			operation_value_start = true;
			invert = false;
		}
		// INV - stores the display as r for a polar-to-rectangular conversion finished by equals
		// with the angle.
		if ((invert == true) && (key == KEYMAP_MINUS))
		{
			Fraction.FractionFactorise(calcDisplayStr);
			polarRec = convertDisplayToBigDecimal(calcDisplayStr);
			pToR = true;
			operation_value_start = true;
			invert = false;
		}
		// Arithmetic operators, with plus and minus only when INV is off at this point.
		if (((invert == false) && ((key == KEYMAP_PLUS) || (key == KEYMAP_MINUS))) || (key == KEYMAP_TIMES) || (key == KEYMAP_DIVIDE))
		{		
			int operator = 0;
			String operatorChar = "";
			if (key == KEYMAP_PLUS)
			{
				operatorChar = "+";
				operator = OP_PLUS;
			}
			else if (key == KEYMAP_MINUS)
			{
				operatorChar = "-";
				operator = OP_MINUS;
			}
			else if (key == KEYMAP_TIMES)
			{
				operatorChar = "*";
				operator = OP_TIMES;
			}
			else if (key == KEYMAP_DIVIDE)
			{
				operatorChar = "/";
				operator = OP_DIVIDE;
			}
			// The same operator twice running toggles K mode: the second press takes the display
			// as the constant with that operator, a third clears it. E.g. 5 × × 3 = shows 15. The
			// early return keeps the repeat out of the expression.
			if (operator == operater_last) 
			{
				if (kConstant == true) 
					kConstant = false;
				else 
				{
					kConstant = true;
					Fraction.FractionFactorise(calcDisplayStr);
					calcKConstant = convertDisplayToBigDecimal(calcDisplayStr);
					calcKConstantOperator = operator;
				}
				operater_last = operator;
				enterExp = false;
				return;
			}
			// Any other operator ends K mode.
			kConstant = false;
			operater_last = operator;
			// A pending power is worked out first so its result becomes the operand.
			if ((enterXtoY == true) || (enterXto1_Y == true))
			{
				Fraction.FractionFactorise(calcDisplayStr);
				Double y = new BigDecimal(calcDisplayStr).doubleValue();
				Double result;
				if (enterXtoY == true)
					result = Math.pow(calcXtoY.doubleValue(), y);
				else 
					result = Math.pow(calcXtoY.doubleValue(), 1/y);
				// A zeroth root, a fractional power of a negative base or an infinite power sets
				// the error display.
				if (((enterXto1_Y == true) && (y == 0)) || (Double.isNaN(result) == true) || (Double.isInfinite(result) == true))
					error = true;
				else
				{
					calcDisplay = new BigDecimal(result); 
					convertBigDecimalToDisplay(calcDisplay);
				}
				operation_value_start = true;
				operation_value_keyed = true;
				enterExp = false;
				enterXtoY = false;
				enterXto1_Y = false;
			}
			// With no new value since the last operator, the new operator replaces it: "2 + ×"
			// becomes "2 ×".
			if ((operation_value_start == true) && (operation_value_keyed == false) && (operation_total > 0) && ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "*") || (operation_value[operation_total] == "/")))
			{
				operation_value[operation_total] = operatorChar;
			}
			else
			{
				// Otherwise the display is stored as an operand unless it already matches the last
				// slot, as when ")" left the bracket's result there, and then the operator goes in
				// a new slot.
				if (TextUtils.equals(operation_value[operation_total], calcDisplayStr) == false)
				{
					// A function result overwrites the current slot rather than taking a new one,
					// unless that slot holds an operator or an open bracket.
					if ((operation_value_keyed == false) || (operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "*") || (operation_value[operation_total] == "/") || (operation_value[operation_total] == "("))
						operation_total++;
					Fraction.FractionFactorise(calcDisplayStr);
					operation_value[operation_total] = calcDisplayStr;
				}
				operation_total++;
				operation_value[operation_total] = operatorChar;
			}
			// When a function result was stored into slot 0 of an empty expression, operand and
			// operator sit in slots 0 and 1; this moves them to 1 and 2 so the expression starts
			// at index 1 again.
			if ((kConstant == false) && (operation_total == 1) && ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "/") || (operation_value[operation_total] == "*")))
			{
				operation_value[operation_total+1] = operation_value[operation_total];
				operation_value[operation_total] = operation_value[operation_total-1];
				operation_total++;
			}
			operation_value_start = true;
			enterExp = false;
			enterDegMinSec = 0;
			// Folds whatever precedence allows; the second pass finishes a + or - chain. After 2 +
			// 3 × 4 +, the first pass gives 3 × 4 = 12, leaving 2 + 12 +, and the second gives 14
			// +.
			calculate(false);
			if ((kConstant == false) && (operation_total >= 3) && ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-")) && ((operation_value[operation_total-2] == "+") || (operation_value[operation_total-2] == "-")))
			{
				calculate(true);
			}
		}
		else operater_last = 0;
		if (key == KEYMAP_EQUAL) 
			equalsPressed();
		if ((key == KEYMAP_DOT) && (invert == true)) 
		{
			// Random value in [0, 1.001), its plain decimal form cut to five characters such as "0.123".
			Double ranNum = (Math.random()*1001)/1000.0;
			calcDisplayStr = BigDecimal.valueOf(ranNum).toPlainString().substring(0, 5);
			operation_value_start = true;
			invert = false;
		}
		else if (key == KEYMAP_EXP) 
		{
			// EXP at the start of an entry enters pi; mid-entry it opens a two-digit exponent
			// "E00", once.
			if (operation_value_start == true)
			{
				calcDisplayStr = "3.141592654";
				operation_value_start = true;
			}
			else
			{
				if ((calcDisplayStr.contains("%") == false) && (calcDisplayStr.contains("E") == false))
				{
					// From here digits edit the exponent.
					enterExp = true;
					calcDisplayStr = calcDisplayStr + "E00";
				}
			}
		}
	}
	
	/**
	 * Finishes the pending expression: a pending power or polar/rectangular conversion is applied
	 * to the display first, otherwise the display becomes the final operand; then up to two
	 * calculate passes fold it, and the expression state is reset for a new calculation.
	 */
	private void equalsPressed() 
	{
        // An "ERROR" result from Fraction.FractionFactorise stops here with the error display,
        // before anything is evaluated.
        String fractionString = Fraction.FractionFactorise(calcDisplayStr);
		if (fractionString.equals("ERROR") == true)
		{
			error = true;
			return;
		}
		else
		{
			if ((enterXtoY == true) || (enterXto1_Y == true))
			{
				Double y = new BigDecimal(calcDisplayStr).doubleValue();
				Double result;
				if (enterXtoY == true)
					result = Math.pow(calcXtoY.doubleValue(), y);
				else 
					result = Math.pow(calcXtoY.doubleValue(), 1/y);
				// A zeroth root, a fractional power of a negative base or an infinite power sets
				// the error display.
				if (((enterXto1_Y == true) && (y == 0)) || (Double.isNaN(result) == true) || (Double.isInfinite(result) == true))
					error = true;
				else
				{
					calcDisplay = new BigDecimal(result); 
					convertBigDecimalToDisplay(calcDisplay);
				}
				// A bracket's result already stands in the current slot as the base, and the power
				// replaces it there.
				if ((operation_total == 0) || (operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "*") || (operation_value[operation_total] == "/") || (operation_value[operation_total] == "("))
					operation_total++;
				operation_value[operation_total] = calcDisplayStr;
				operation_value_start = true;
				operation_value_keyed = true;
				enterExp = false;
				enterXtoY = false;
				enterXto1_Y = false;
			}
			else if (rToP == true)
			{
				// x comes from polarRec and y from the display. r = √(x² + y²) is shown, and the
				// angle from atan(y/x) is corrected by quadrant and stored in XYMemory in the
				// current angle unit: x = -1, y = 1 gives -45° + 180° = 135° in DEG.
				BigDecimal b = convertDisplayToBigDecimal(calcDisplayStr);
				Double calR = Math.pow((polarRec.multiply(polarRec).add(b.multiply(b))).doubleValue(), 0.5);
				convertBigDecimalToDisplay(new BigDecimal(calR));
				BigDecimal tempA = BigDecimal.ZERO; 
				boolean errorTanA = false;
				try
				{
					// x = 0 makes the division throw; the angle is then taken as π/2, and turned
					// to -π/2 below when y is negative.
					tempA = b.divide(polarRec, 110, BigDecimal.ROUND_HALF_UP); 
				} 
				catch (ArithmeticException a) 
				{
					errorTanA = true;
				}
				Double tanA;
				if (errorTanA == false)
					tanA = Math.atan(tempA.doubleValue());
				else
					tanA = Math.PI/2;
				if ((polarRec.compareTo(BigDecimal.ZERO) < 0) && (b.compareTo(BigDecimal.ZERO) >= 0))
					tanA = tanA + Math.PI;
				else if ((polarRec.compareTo(BigDecimal.ZERO) < 0) && (b.compareTo(BigDecimal.ZERO) < 0))
					tanA = tanA + (-Math.PI);
				if ((polarRec.compareTo(BigDecimal.ZERO) == 0) && (b.compareTo(BigDecimal.ZERO) < 0))
					tanA = -Math.PI/2;
				BigDecimal calTheta  = new BigDecimal(tanA.doubleValue());
				// For x > 0 and y = 0 the angle is already 0, so no unit conversion is applied.
				if ((polarRec.compareTo(BigDecimal.ZERO) > 0) && (b.compareTo(BigDecimal.ZERO) == 0))
					tanA = 0.0;
				else if (mode == MODE_DEG) 
				{
					calTheta = convertRadToDeg(calTheta);
				}
				else if (mode == MODE_GRA)
					calTheta = convertRadToGra(calTheta);
				XYMemory = calTheta;
				rToP = false;
			}
			else if (pToR == true)
			{
				// r comes from polarRec and the angle from the display in the current unit; x =
				// r·cos θ is shown and y = r·sin θ is put in XYMemory, e.g. r = 2 at 30° gives x ≈
				// 1.732 and y ≈ 1.
				BigDecimal b = convertDisplayToBigDecimal(calcDisplayStr);
				if (mode == MODE_DEG) 
					b = convertDegToRad(b);
				else if (mode == MODE_GRA)
					b = convertGraToRad(b);
				Double x = Math.cos(b.doubleValue()) * polarRec.doubleValue();
				BigDecimal calX = new BigDecimal(x.doubleValue());
				Double y = Math.sin(b.doubleValue()) * polarRec.doubleValue();
				BigDecimal calY = new BigDecimal(y.doubleValue());
				convertBigDecimalToDisplay(calX);
				XYMemory = calY;
				pToR = false;
			}
			else
			{
				// A trailing operator gets the display as its right operand.
				if ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "*") || (operation_value[operation_total] == "/"))
				{
					operation_total++;
					operation_value[operation_total] = calcDisplayStr;
				}
			}
		}
		// The first pass folds the last pair; three slots left mean a + or - was held back, which
		// the second pass resolves. 2 + 3 × 4 = folds 3 × 4 = 12 to leave 2 + 12, then 14.
		calculate(true);
		if (operation_total == 3) 
			calculate(true);
		// The expression is emptied by index only; old slot strings stay in the array until
		// overwritten.
		operation_value_start = true;
		operation_value_keyed = false;
		operater_last = 0;
		operation_total = 0;
		enterExp = false;
		enterDegMinSec = 0;
	}
	
	
	/**
	 * Convert string to BigDecimal.
	 * 
	 * @return BigDecimal.
	 */
	private BigDecimal convertDisplayToBigDecimal(String b) 
	{
		// The string must be a decimal number, optionally in E notation, or the bracket display,
		// which shows 0; anything else makes BigDecimal throw NumberFormatException.
		return new BigDecimal(b.startsWith("[") ? "0" : b);
	}
	
	
	/**
	 * Convert BigDecimal to the display string.
	 * 
 	 * @param d The value to display.
 	 */
	public static void convertBigDecimalToDisplay(BigDecimal d) 
	{
		// Stores the value and formats it with at most nine decimals and US symbols, so 2/3 shows
		// as "0.666666667".
		calcDisplay = d;
		calcDisplayStr = new DecimalFormat("0.#########", DecimalFormatSymbols.getInstance(Locale.US)).format(calcDisplay);
		// strip trailing zeros after the decimal point
		if (calcDisplayStr.contains(".") == true)
		{
			// Trailing zeros are removed only after a decimal point, so "100" keeps its zeros.
			boolean trailZeros = true;
			while (trailZeros == true)
			{
				if (calcDisplayStr.endsWith("0") == true)
					calcDisplayStr = calcDisplayStr.substring(0, calcDisplayStr.length() - 1);
				else
					trailZeros = false;
			}
		}
		// Nonzero magnitudes above 9.9999E99 or below 9.9999E-99 set the error display, e.g.
		// 1E-100. These tests run on calcDisplay, not on the formatted string.
		if ((calcDisplay.compareTo(BigDecimal.ZERO) == 1) && ((calcDisplay.compareTo(new BigDecimal("9.9999E99")) == 1) || (calcDisplay.compareTo(new BigDecimal("9.9999E-99")) == -1)))
			error = true;
		if ((calcDisplay.compareTo(BigDecimal.ZERO) == -1) && ((calcDisplay.compareTo(new BigDecimal("-9.9999E99")) == -1) || (calcDisplay.compareTo(new BigDecimal("-9.9999E-99")) == 1)))
			error = true;
		// Magnitudes above 9999999999 or below 0.000000001 switch to scientific notation with up
		// to five mantissa decimals, e.g. 12345678901 shows as "1.23457E10".
		if ((calcDisplay.compareTo(BigDecimal.ZERO) != 0) && ((calcDisplay.compareTo(new BigDecimal("9999999999")) == 1) || ((calcDisplay.compareTo(new BigDecimal("0.000000001")) == -1) && (calcDisplay.compareTo(new BigDecimal("-0.000000001")) == 1)) || (calcDisplay.compareTo(new BigDecimal("-9999999999")) == -1)))
			calcDisplayStr = new DecimalFormat("0.#####E00", DecimalFormatSymbols.getInstance(Locale.US)).format(calcDisplay);
		// truncate to 10 digits total
		int numberDigits = calcDisplayStr.length();
		if (calcDisplayStr.contains(".") == true)
			numberDigits--;
		if (calcDisplayStr.contains("-") == true)
			numberDigits--;
		// More than 10 digits are cut to the first 11 characters: 1234.567890123 becomes
		// "1234.567890".
		if (numberDigits > 10)
			calcDisplayStr = calcDisplayStr.substring(0, 11);	
	}
	
	
	/**
	 * Check if current display has expo
 	 */
	private boolean checkDisplayExp()
	{
		if (calcDisplayStr.contains("E"))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Fix decimal places.
 	 */
	private String fixDecimalPoint()
	{
		// FIX applies only to finished plain numbers: not mid-entry, and not to exponent, bracket,
		// degree-minute-second or fraction displays.
		if (operation_value_start == false)
			return calcDisplayStr;
		// 99 means FIX is off and the display passes through.
		if (fix == 99)
			return calcDisplayStr;
		if (calcDisplayStr.matches(".*[^0-9.-].*"))
			return calcDisplayStr;
		// Builds a pattern with fix zeros after the point, e.g. "0.000" for 3; 0 gives "0",
		// rounding to a whole number.
		String fixString = "0";
		if (fix > 0)
		{
			fixString = "0" + ".";
			for (int i = 0; i < fix; i++)
				fixString = fixString + "0";
		}
		// Formatted once to measure: if the digits exceed 10 (11 when a leading '-' is counted)
		// the pattern loses that many places. 123456789.5 at FIX 3 is "123456789.500", 12 digits,
		// so "0.000" drops two characters to "0.0" and the result is "123456789.5".
		String noErrorNumberString = new DecimalFormat(fixString, DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(calcDisplayStr));
		int lengthNum = noErrorNumberString.length();
		if (noErrorNumberString.contains(".") == true)
			lengthNum--;
		if (noErrorNumberString.startsWith("-"))
		{ 
			if (lengthNum > 11)
				fixString = fixString.substring(0, fixString.length() - (lengthNum - 11));
		}
		else
		{
			if (lengthNum > 10)
				fixString = fixString.substring(0, fixString.length() - (lengthNum - 10));
		}
		// Rounding follows DecimalFormat's default half-even mode.
		return new DecimalFormat(fixString, DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(calcDisplayStr));
	}
	
	
	/**
	 * Converts deg to radians.
	 * @return Radians as BigDecimal.
 	 */
	private BigDecimal convertDegToRad(BigDecimal d) 
	{
		// 90 degrees becomes about 1.5707963 radians.
		return d.multiply(new BigDecimal("0.017453292519943295769236907684886"));	
	}
	
	
	/**
	 * Converts rad to degrees.
	 * @return Degrees as BigDecimal.
 	 */
	private BigDecimal convertRadToDeg(BigDecimal d) 
	{
		// About 3.14159265 radians becomes 180 degrees.
		return d.multiply(new BigDecimal("57.295779513082320876798154814105"));	
	}
	
	
	/**
	 * Converts grad to radians.
	 * @return Radians as BigDecimal.
 	 */
	private BigDecimal convertGraToRad(BigDecimal d) 
	{
		// 100 grad becomes about 1.5707963 radians.
		return d.multiply(new BigDecimal("0.015707963267948966192313216916398"));	
	}
	
	
	/**
	 * Converts radians to grad.
	 * @return Grad as BigDecimal.
 	 */
	private BigDecimal convertRadToGra(BigDecimal d) 
	{
		// About 1.5707963 radians becomes 100 grad.
		return d.multiply(new BigDecimal("63.661977236758134307553505349006"));	
	}
	
	
 	/**
	 * Display handling for E string.
 	 */
	private void expStringConstruct()
	{
		// Brings an E string to the display's form: any '+' is dropped, a one-digit exponent is
		// padded to two and a point goes before E when the mantissa has none. "5E0" becomes
		// "5E00", then "5.E00"; "1.23E-3" becomes "1.23E-03".
		calcDisplayStr = calcDisplayStr.replace("+", "");
		if ((calcDisplayStr.indexOf("E") == calcDisplayStr.length() - 2) || (calcDisplayStr.indexOf("-") == calcDisplayStr.length() - 2))
		{
			calcDisplayStr = calcDisplayStr.substring(0, calcDisplayStr.length()-1) + "0" + calcDisplayStr.substring(calcDisplayStr.length()-1, calcDisplayStr.length());
		}
		if (calcDisplayStr.contains(".") == false)
		{
			calcDisplayStr = calcDisplayStr.substring(0, calcDisplayStr.indexOf("E")) + "." + calcDisplayStr.substring(calcDisplayStr.indexOf("E"), calcDisplayStr.length());
		}
	}
	
	
    /**
     * ln(x + √(x² + 1)), defined for every finite x.
     */
    static double asinh(double x)
    {
        return Math.log(x + Math.sqrt((x * x) + 1));
    }


    /**
     * For x below 1 the result is NaN, which keyPress turns into the error display.
     */
    static double acosh(double x)
    {
        return Math.log(x + Math.sqrt((x * x) - 1));
    }


    /**
     * Real only for |x| < 1: x = ±1 gives an infinite result and |x| > 1 logs a negative and gives
     * NaN; both set the error display in keyPress.
     */
    static double atanh(double x)
    {
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }
 

	/**
	 * Either applies K mode to the display or folds one operand pair at the end of
	 * operation_value, writing the result back as a display string and closing the gap left by the
	 * consumed slots.
	 */
	private void calculate(Boolean equals)
	{		
		int value_1_enter = 0;
		int value_2_enter = 0;
		BigDecimal value1 = BigDecimal.ZERO;
		BigDecimal value2 = BigDecimal.ZERO;
		BigDecimal valueAnswer = BigDecimal.ZERO;
		// K mode ignores the expression: display op constant is shown and the expression is
		// emptied, e.g. constant × 5 with display 3 gives 15. Dividing by zero sets the error
		// display.
		if (kConstant == true)
		{
	        Fraction.FractionFactorise(calcDisplayStr);
			BigDecimal value = convertDisplayToBigDecimal(calcDisplayStr);
			if (calcKConstantOperator == OP_PLUS)
				value = value.add(calcKConstant);
			else if (calcKConstantOperator == OP_MINUS)
				value = value.subtract(calcKConstant);
			else if (calcKConstantOperator == OP_TIMES)
				value = value.multiply(calcKConstant);
			else if (calcKConstantOperator == OP_DIVIDE)
			{
				try
				{
					value = value.divide(calcKConstant, 110, BigDecimal.ROUND_HALF_UP); 
				} 
				catch (ArithmeticException a) 
				{
					error = true;
				}
			}
			convertBigDecimalToDisplay(value);
			calcDisplay = value;
			operation_total = 0;
			return;
		}
		// Counts "(" slots to know whether a fold might cross a bracket.
		int totalOperationalBrackets = 0;
		for (int i = 0; i < operation_total + 1; i++) 
		{
			if (operation_value[i] == "(")
				totalOperationalBrackets++;
		}
		// With three or more slots the pair to fold is chosen. A trailing × or ÷ after a + or -
		// two slots back returns without folding, so 2 + 3 × waits for the next operand.
		if (operation_total >= 3)
		{
		    // check for times and divide first then plus and minus
			if (((operation_value[operation_total] == "*") || (operation_value[operation_total] == "/")) && ((operation_value[operation_total-2] == "+") || (operation_value[operation_total-2] == "-")))
				return;
			else if ((operation_value[operation_total] == "+") || (operation_value[operation_total] == "-") || (operation_value[operation_total] == "*") || (operation_value[operation_total] == "/") || (operation_value[operation_total] == ")"))
			{
				// A trailing operator or ")" means the pair is the two operands before it: with
				// operation_total 4 they are slots 1 and 3.
				value_2_enter = operation_total - 1;
				value_1_enter = value_2_enter - 2;
			}
			else 
			{
				// Ending on an operand, as at equals, folds the last two operands.
				value_2_enter = operation_total;
				value_1_enter = operation_total - 2;
			}
		}
		// If the last "(" lies after the first operand, the pair would straddle the bracket, so
		// the two indexes are made equal and nothing is folded.
		if (totalOperationalBrackets > 0)
		{
			int lastOpenBracket = 0;
			for (int i = 0; i < operation_total + 1; i++) 
			{
				if (operation_value[i] == "(")
					lastOpenBracket = i;
			}
			if (lastOpenBracket > value_1_enter)
				value_1_enter = value_2_enter;
		}
		// value_2_enter 0 means fewer than three slots, so there is nothing to fold.
		if ((value_1_enter != value_2_enter) && (value_2_enter != 0))
		{
			value1 = convertDisplayToBigDecimal(operation_value[value_1_enter]);
			value2 = convertDisplayToBigDecimal(operation_value[value_2_enter]);
			// The operator is the slot right after the first operand.
			if (operation_value[value_1_enter+1] == "+")
				value1 = value1.add(value2);
			if (operation_value[value_1_enter+1] == "-")
				value1 = value1.subtract(value2);
			if (operation_value[value_1_enter+1] == "*")
				value1 = value1.multiply(value2);
			if (operation_value[value_1_enter+1] == "/")
			{
				try
				{
					// 110 decimal places, half-up; a zero divisor throws and sets the error
					// display.
					value1 = value1.divide(value2, 110, BigDecimal.ROUND_HALF_UP); 
				} 
				catch (ArithmeticException a) 
				{
					error = true;
				}
			}
			convertBigDecimalToDisplay(value1);
			calcDisplay = value1;
			if (operation_total > 0)
			{
				// The slot receives the formatted display string, so later steps continue from the
				// shown precision of at most 10 digits.
				operation_value[value_1_enter] = calcDisplayStr;
				// Closes the gap: in the usual case of one trailing slot it moves into the
				// operator slot after the result, the consumed slots are nulled and
				// operation_total drops by 2, so 2 + 12 + becomes 14 +.
				if (operation_total >= value_2_enter)
				{
					for (int i = 0; i < (operation_total - value_2_enter); i++)
						operation_value[value_1_enter+1] = operation_value[value_2_enter+1+i];
					for (int i = value_2_enter; i < operation_total + 1; i++)
						operation_value[i] = null;
					operation_total = operation_total - (value_2_enter - value_1_enter);
				}
				else
					operation_total = 0;
			}
		}
		// A bracket around a single value, "( 7 )", collapses to 7 in the "(" slot.
		if ((operation_total > 2) && (operation_value[operation_total] == ")") && (operation_value[operation_total-2] == "("))		
		{
			operation_value[operation_total-2] = operation_value[operation_total-1];
			operation_value[operation_total-1] = null;
			operation_value[operation_total] = null;
			operation_total = operation_total - 2;
		}

	}
	
	
    
    /**
     * Custom view that draws the calculator and handles key touches.
     */
    private class CalculatorView extends View 
    {
    	/**
    	 * Paint and rectangle reused for every bitmap and text drawn.
    	 */
    	Paint paint;
    	Rect destRect;
    	
		/**
		 * Constructor 
		 * 
	 	 * @param context The context.
		 */
    	public CalculatorView(Context context) 
    	{
    		super(context);
    		paint = new Paint();
    		paint.setTypeface(Typeface.DEFAULT_BOLD);
    		destRect = new Rect(0, 0, 0, 0);
        	// Fills the outer activity's vibrator field; the view is built in onCreate, before any
        	// touch arrives.
        	vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
    	}
		
    	
    	/**
		 * Display function.
		 * 
		 * @param canvas The target canvas to draw to.
		 */
    	@Override 
    	protected void onDraw(Canvas canvas) 
    	{
    		super.onDraw(canvas);
    		// draw bitmap
    		paint.setAntiAlias(true);
    		paint.setFilterBitmap(true);
    		destRect.set(0, 0, this.getWidth(), this.getHeight());
    		// Keypad first, stretched to the full view; the display goes on top.
    		canvas.drawBitmap(backgroundCalcImage, null, destRect, paint);
    		// The display is drawn through fixDecimalPoint, so FIX changes what is shown but not
    		// calcDisplayStr.
    		drawLCD(canvas, fixDecimalPoint());
    	}
		
    	
    	/**
		 * Handles user touch events.
		 * @param event The motion event that has occurred as a MotionEvent object.
		 */
    	@Override 
    	public boolean onTouchEvent(MotionEvent event) 
    	{
    		// handle the event on the down action
    		if (event.getAction() == MotionEvent.ACTION_DOWN) 
    		{
    			// Reset so a touch outside every box yields row or column 0 and no key.
    			keymap_row = 0;
    			keymap_col = 0;
    			// The pixel position is converted with Startscreen.getXPixelsToDips and
    			// getYPixelsToDips and compared with boxes in reference units.
    			tx = (int) Startscreen.getXPixelsToDips(event.getX());
    			ty = (int) Startscreen.getYPixelsToDips(event.getY());
    			// calculate row
				if ((ty > 164) && (ty < 335))
				{
					// Upper area, function rows 1 to 4 with six columns; the gaps between bands
					// are dead, e.g. ty = 200 lies in no row.
					if ((ty > 164) && (ty < 185))
	    				keymap_row = 1;
					else if ((ty > 214) && (ty < 235))
	    				keymap_row = 2;
					else if ((ty > 265) && (ty < 284))
	    				keymap_row = 3;
					else if ((ty > 314) && (ty < 335))
	    				keymap_row = 4;
					// calculate column
					if ((tx > 62) && (tx < 135))
	    				keymap_col = 1;
					else if ((tx > 183) && (tx < 271))
	    				keymap_col = 2;
					else if ((tx > 303) && (tx < 373))
	    				keymap_col = 3;
					else if ((tx > 423) && (tx < 493))
	    				keymap_col = 4;
					else if ((tx > 543) && (tx < 612))
	    				keymap_col = 5;
					else if ((tx > 662) && (tx < 732))
	    				keymap_col = 6;
				}
				if ((ty > 368) && (ty < 573))
				{
					// Lower area, rows 5 to 8 with five wider columns: tx = 400, ty = 550 falls in
					// row 8, column 3, which keyMap turns into EXP.
					if ((ty > 368) && (ty < 399))
	    				keymap_row = 5;
					else if ((ty > 427) && (ty < 457))
	    				keymap_row = 6;
					else if ((ty > 484) && (ty < 515))
	    				keymap_row = 7;
					else if ((ty > 542) && (ty < 573))
	    				keymap_row = 8;
					// calculate column
					if ((tx > 63) && (tx < 157))
	    				keymap_col = 1;
					else if ((tx > 207) && (tx < 302))
	    				keymap_col = 2;
					else if ((tx > 350) && (tx < 445))
	    				keymap_col = 3;
					else if ((tx > 495) && (tx < 588))
	    				keymap_col = 4;
					else if ((tx > 638) && (tx < 732))
	    				keymap_col = 5;
				}
				// calculate key pressed
				keymap = keyMap(keymap_row, keymap_col);
				// Only a real key vibrates, is applied, becomes keymapLast and triggers a redraw.
				if (keymap != KEYMAP_NO_KEY)
				{
					vibrate.vibrate(15);
					keyPress(keymap);
					keymapLast = keymap;
					calculatorView.postInvalidate();
				}
    		}
    		// Every event is consumed, so the view keeps receiving the rest of the gesture.
    		return true;
    	}
    	
	    
    	/**
    	 * Draws the status indicators and the display string one character at a time as seven-segment bitmaps.
    	 * 
		 * @param canvas Canvas to draw the string onto.
    	 * @param str String to draw.
		 */
    	void drawLCD(Canvas canvas, String str)
    	{   
	    	// In error the E glyph is drawn in the last display cell and nothing else, not even
	    	// the indicators.
	    	if (error == true)
	    	{
	    		destRect.set(getDipsToXPixels(660), getDipsToYPixels(48), getDipsToXPixels(710), getDipsToYPixels(83));
	            canvas.drawBitmap(sevenSegmentE, null, destRect, paint);
	            return;
	    	}
	    	int displayPos = 120;
            // Indicator text is black and 40 reference units high, scaled by SCALEX.
            paint.setARGB(255, 0, 0, 0);
            paint.setTextSize(getDipsToXPixels(40));
            paint.setTextAlign(Paint.Align.LEFT);
            // indicate invert
            if (invert == true)
			    canvas.drawText("INV", getDipsToXPixels(100), getDipsToYPixels(43), paint);
			// indicate memory on
            if (memory == true)
			    canvas.drawText("M", getDipsToXPixels(190), getDipsToYPixels(43), paint);
			// indicate constant mode on
            if (kConstant == true)
			    canvas.drawText("K", getDipsToXPixels(250), getDipsToYPixels(43), paint);
			// indicate fixed mode on
            if (fix != 99)
			    canvas.drawText("FIX", getDipsToXPixels(300), getDipsToYPixels(43), paint);
			// indicate mode deg, rad or grad
            if (mode == MODE_DEG)
            	canvas.drawText("DEG", getDipsToXPixels(380), getDipsToYPixels(43), paint);
            else if (mode == MODE_RAD)
            	canvas.drawText("RAD", getDipsToXPixels(470), getDipsToYPixels(43), paint);
            else if (mode == MODE_GRA)
            	canvas.drawText("GRA", getDipsToXPixels(560), getDipsToYPixels(43), paint);
			// indicate modeSD mode on
            if (modeSD == true)
			    canvas.drawText("SD", getDipsToXPixels(680), getDipsToYPixels(43), paint);
			// right-align the digits by working out the start position
			int numberDigits = str.length();
			// Counts the cells the string fills: a '.' shares the cell of the digit before it and
			// an "E-" pair fills one cell; the count is capped at 10, or 11 with a leading '-'.
			if (str.contains(".") == true)
				numberDigits--;
			if (str.contains("E-") == true)
				numberDigits--;
			if (str.startsWith("-"))
			{ 
				if (numberDigits > 11)
					numberDigits = 11;
			}
			else
			{
				if (numberDigits > 10)
					numberDigits = 10;
			}
			// Right-aligns: each counted character moves 54 units before drawing, so the last
			// lands at 120 + 10 × 54 = 660. "12.5" counts 3 and starts at 498: '1' at 552, '2' and
			// '.' at 606, '5' at 660.
			displayPos = 120 + ((10 - numberDigits) * 54);
			 		
			for (int i = 0; i < str.length(); i++) 
			{
				if (str.charAt(i) != '.')
					displayPos = displayPos + 54;
				// 'E' has no glyph; before '-' it takes no cell, so the minus follows the
				// mantissa, otherwise it leaves a blank cell.
				if ((str.charAt(i) == 'E') && (str.charAt(i + 1) == '-'))
					displayPos = displayPos - 54;
				// Characters with no branch below, such as 'E' and the spaces in the bracket
				// prompt, draw nothing but still use their cell.
				destRect.set(getDipsToXPixels(displayPos), getDipsToYPixels(48), getDipsToXPixels(displayPos + 50), getDipsToYPixels(83));
				if (str.charAt(i) == '0') 
					canvas.drawBitmap(sevenSegment0, null, destRect, paint);
				else if (str.charAt(i) == '1') 
					canvas.drawBitmap(sevenSegment1, null, destRect, paint);
				else if (str.charAt(i) == '2') 
					canvas.drawBitmap(sevenSegment2, null, destRect, paint);
				else if (str.charAt(i) == '3') 
					canvas.drawBitmap(sevenSegment3, null, destRect, paint);
				else if (str.charAt(i) == '4') 
					canvas.drawBitmap(sevenSegment4, null, destRect, paint);
				else if (str.charAt(i) == '5') 
					canvas.drawBitmap(sevenSegment5, null, destRect, paint);
				else if (str.charAt(i) == '6') 
					canvas.drawBitmap(sevenSegment6, null, destRect, paint);
				else if (str.charAt(i) == '7') 
					canvas.drawBitmap(sevenSegment7, null, destRect, paint);
				else if (str.charAt(i) == '8') 
					canvas.drawBitmap(sevenSegment8, null, destRect, paint);
				else if (str.charAt(i) == '9') 
					canvas.drawBitmap(sevenSegment9, null, destRect, paint);
				else if (str.charAt(i) == '.') 
					canvas.drawBitmap(sevenSegmentDot, null, destRect, paint);
				else if (str.charAt(i) == '-') 
					canvas.drawBitmap(sevenSegmentMinus, null, destRect, paint);
				else if (str.charAt(i) == '!') 
					canvas.drawBitmap(sevenSegmentDegree, null, destRect, paint);
				else if (str.charAt(i) == '[') 
					canvas.drawBitmap(sevenSegmentOpenBracket, null, destRect, paint);
				else if (str.charAt(i) == ']') 
					canvas.drawBitmap(sevenSegmentClosedBracket, null, destRect, paint);
				else if (str.charAt(i) == '%') 
					canvas.drawBitmap(sevenSegmentFraction, null, destRect, paint);
			}
	        // A number without a point, and not in d!m!s form, gets a dot in the last cell, so 5
	        // reads "5.".
	        if ((str.contains(".") == false) && (str.contains("!") == false))
	        {
				destRect.set(getDipsToXPixels(660), getDipsToYPixels(48), getDipsToXPixels(710), getDipsToYPixels(83));
				canvas.drawBitmap(sevenSegmentDot, null, destRect, paint);
	        }
    	}	
    }  
}

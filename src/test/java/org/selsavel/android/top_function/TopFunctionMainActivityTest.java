/*
 * Robolectric tests drive the main activity through its function field, Draw button, keys, long
 * press and touches, then check the drawn curve, the dialog text and the status bar. drawGraph
 * must follow each function change, because blueAt samples only the bitmap and sees just what was
 * last drawn into it. dialogMessage reads the dialog created last, so each dialog is dismissed
 * before the next one is expected.
 */
package org.selsavel.android.top_function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopFunctionMainActivityTest {
	TopFunctionMainActivity activity;
	EditText funcText;
	View graph;
	Bitmap picture;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(TopFunctionMainActivity.class).setup().get();
		funcText = (EditText) activity.findViewById(R.id.function_text);
		graph = ((LinearLayout) activity.findViewById(R.id.canvas_layout)).getChildAt(0);
		// Sized from the graph after setup() has laid it out; startsFromLayoutWithBetaNotice
		// checks that both sides are above zero.
		picture = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** Runs the graph's draw pass, which Robolectric skips on invalidate(). */
	void drawGraph() {
		graph.draw(new Canvas(picture));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the curve's (anti-aliased) blue is within a pixel of world point (x, y) on -5..5 by -5..5. */
	boolean blueAt(float x, float y) {
		// World x maps linearly onto columns 0..width-1, and world y onto rows with up flipped to
		// down; with width 101, x = 2 gives round(10 * 7) = 70. The 3 by 3 search allows for
		// rounding and anti-aliasing.
		int px = Math.round((graph.getWidth() - 1) / 10f * (x + 5));
		int py = Math.round((graph.getHeight() - 1) / 10f * (5 - y));
		for (int i = px - 1; i <= px + 1; i++)
			for (int j = py - 1; j <= py + 1; j++)
				if (Color.blue(picture.getPixel(i, j)) == 255 && Color.red(picture.getPixel(i, j)) < 128)
					return true;
		return false;
	}

	String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when the latest dialog has been dismissed.
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	void touchMiddle() {
		// The centre of the -5..5 view is world x = 0.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, graph.getWidth() / 2f, graph.getHeight() / 2f, 0));
	}

	String status() {
		return ((TextView) activity.findViewById(R.id.status_bar)).getText().toString();
	}

	@Test
	public void startsFromLayoutWithBetaNotice() {
		assertTrue(graph.getWidth() > 0 && graph.getHeight() > 0);
		assertTrue(dialogMessage().startsWith("This is a BETA software"));
	}

	@Test
	public void drawButtonReplacesCurve() {
		drawGraph(); // the starting function, y = x
		assertTrue(blueAt(2, 2));
		funcText.setText("2x+1");
		activity.findViewById(R.id.draw_button).performClick();
		drawGraph();
		assertTrue(blueAt(1, 3));
		// At x = 2 the new line sits at y = 5, so no blue should be left at (2, 2).
		assertFalse(blueAt(2, 2));
	}

	@Test
	public void enterAndCallKeysDraw() {
		funcText.setText("2x+1");
		assertTrue(funcText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		drawGraph();
		assertTrue(blueAt(1, 3));
		funcText.setText("-x");
		assertTrue(funcText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL)));
		drawGraph();
		assertTrue(blueAt(2, -2));
	}

	@Test
	public void badFunctionShowsErrorAndTouchShowsOnlyX() {
		String problem = activity.getString(R.string.funciton_problem);
		drawGraph(); // y = x draws, so touches report Y
		for (String func : new String[] { "", "2+" }) {
			funcText.setText(func);
			activity.findViewById(R.id.draw_button).performClick();
			drawGraph();
			// Both the empty text and the dangling operator should raise the function-problem
			// dialog; dismissing it lets the next round see a fresh one.
			assertEquals(problem, dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		touchMiddle();
		// After a rejected function, a touch reports only X with no Y value.
		assertEquals("X: 0.0", status());
	}

	@Test
	public void longPressShowsSyntax() {
		funcText.performLongClick();
		assertTrue(dialogMessage().contains("sin/cos/tan/cot(expr)"));
	}

	@Test
	public void touchShowsValueAtX() {
		funcText.setText("2x+1");
		activity.findViewById(R.id.draw_button).performClick();
		drawGraph();
		touchMiddle();
		// At the centre x = 0, so 2 * 0 + 1 gives Y: 1.0.
		assertEquals("X: 0.0, Y: 1.0", status());
	}
}

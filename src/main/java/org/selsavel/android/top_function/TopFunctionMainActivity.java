/*
 * Lets the user type an expression in x, plots it over a fixed -5 to 5 window and shows the
 * coordinates under a touch. Enter, the Call key or the draw button hands the field's text to the
 * graph view and invalidates it. The view's onDraw then builds a StringToNumber, samples the curve
 * and shows the error dialog through the activity on failure. The last successful parser stays in
 * the view so touch events can read y values from it.
 */
package org.selsavel.android.top_function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.selsavel.utils.StringToNumber;

public class TopFunctionMainActivity extends Activity {
	/**
	 * Ids for showDialog; onCreateDialog builds the matching dialog the first time each id is
	 * shown.
	 */
	private static final int DIALOG_BETA = 1;
	private static final int DIALOG_SUPPORTED_SYNTAX = 2;
	private static final int DIALOG_FUNC_ERR = 3;
	EditText funcText;
	GraphsView graphsView;
	
	/**
	 * Returns null for an unknown id; each OK listener is empty, so the button only dismisses its
	 * dialog.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        
        switch(id) {
        case DIALOG_BETA:
            builder = new AlertDialog.Builder(this);
            builder.setMessage("This is a BETA software and will improve significally in the next few days/weeks.")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create(); 
            break;
        case DIALOG_SUPPORTED_SYNTAX:
            builder = new AlertDialog.Builder(this);
            builder.setMessage("Examples of expressions supported:\n2x+1 ; -x^2\n\n" +
            		"The following functions are available (where expr is any expression):\n" +
            		"sqrt(expr) - square root\n" +
            		"ln(expr) - logarithmic function\n" +
            		"sin/cos/tan/cot(expr) - trigonometric functions\n\n" +
            		"The following constants are available:\n" +
            		"PI - PI number\n\n" +
            		"You can combine many expressions into one big expression.\n")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create(); 
            break;
        case DIALOG_FUNC_ERR:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.funciton_problem)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create(); 
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
	}
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    // Find your LinearLayout containing layout, as defined in main.xml
    LinearLayout layMain = (LinearLayout) findViewById(R.id.canvas_layout);
    // Create the graph view and add it to the layout
    graphsView = new GraphsView(this, (TextView) findViewById(R.id.status_bar));
    layMain.addView(graphsView);
    funcText = (EditText) findViewById(R.id.function_text);
    Button drawButton = (Button) findViewById(R.id.draw_button);
    funcText.setSingleLine();
    funcText.setOnKeyListener(new View.OnKeyListener() {
		
		// Enter and Call redraw and consume the key; any other key returns false and reaches the
		// field as usual.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean res;
			switch(keyCode) {
			  case KeyEvent.KEYCODE_CALL:
			  case KeyEvent.KEYCODE_ENTER:
				  draw();
				  res = true;
				  break;
				  default:
				  res = false;
				  break;
			}
			return res;
		}
		
	});
    funcText.setOnLongClickListener(new View.OnLongClickListener() {
		
		public boolean onLongClick(View v) {
			showDialog(DIALOG_SUPPORTED_SYNTAX);
			return true;
		}
	});
    drawButton.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			draw();
		}
	});
    showDialog(DIALOG_BETA);
  }

  /**
   * Parsing and plotting happen later, in GraphsView.onDraw, once invalidate schedules a redraw.
   */
  protected void draw() {
	  // Throwable rather than Exception is caught, so even an Error raised by the helper class
	  // cannot stop the redraw.
	  try {
		  TopFunction_SDK_API_1_5.removeSoftKeyboard(this, funcText);
	  } catch (Throwable e) {
		  // Do nothing
	  }
	  graphsView.setFunction(funcText.getText().toString());
	  graphsView.invalidate();
  }
  
  /**
   * Maps the world window [left, right] by [bottom, top] onto the view; xPoint and yPoint are
   * pixels per world unit. It reaches the activity only through getContext(), which must be an
   * Activity for the error dialog.
   */
  private static class GraphsView extends View {
	String func;
	float left, right, bottom, top; // X & Y dimension of graph
	float xPoint, yPoint;
	TextView statusBar;
	StringToNumber s2n;
    public GraphsView(Context context, TextView statusBar) {
        super(context);
		s2n = null;
		func = "x";
		left = -5;
		right = 5;
		bottom = -5;
		top = 5;
		xPoint = 1f;
		yPoint = 1f;
		this.statusBar = statusBar;
    }
    public void setFunction(String func) {
    	this.func = func;
    }
    
    protected void onDraw(Canvas canvas) {
    	// Subtracting one puts the far edges on the last pixel: a 481-pixel width gives 480 / 10 =
    	// 48 pixels per unit, so x = 5 maps to 480.
    	xPoint = ((float)(getWidth() - 1)) / (right - left);
    	yPoint = ((float)(getHeight() - 1)) / (top - bottom);
    	canvas.drawColor(Color.WHITE);
    	drawAxis(canvas);
     	Paint p = new Paint();
    	p.setColor(Color.BLUE);
    	p.setStyle(Style.STROKE);
    	try {
    		s2n = new StringToNumber(func);
    		// A step of 0.05 across a width of 10 draws the curve as about 200 segments.
    		float step = 0.05f;
	    	float lastX = left;
	    	float lastY;
	    	// The first sample seeds lastY. A nonzero return means a parse or evaluation error and
	    	// is turned into an exception, so the catch handles every failure the same way.
	    	if (s2n.getNumber(lastX) != 0)
	    		throw new RuntimeException("Illegal function");
	    	lastY = (float) s2n.Number;
	    	for (float x = left; x <= right; x += step) {
		    	if (s2n.getNumber(x) != 0)
		    		throw new RuntimeException("Illegal function");
		    	float y = (float) s2n.Number;
		    	drawLine(canvas, p, lastX, lastY, x, y);
		    	lastX = x;
		    	lastY = y;
	    	}
	    } catch(Exception e) {
	    	// Clearing s2n stops onTouchEvent from reporting y for a function that failed.
	    	s2n = null;
			((Activity)getContext()).showDialog(DIALOG_FUNC_ERR);
	    }
    }
    
    /**
     * Tics along y = 0 appear only when 0 lies in [bottom, top], those along x = 0 only when 0
     * lies in [left, right]; both are spaced one unit apart, starting at the window edge.
     */
    protected void drawAxis(Canvas canvas) {
    	Paint p = new Paint();
    	p.setColor(Color.BLACK);
    	p.setStyle(Style.STROKE);
    	if (bottom <= 0f && top >= 0f) {
    		drawLine(canvas, p, 0f, left, 0f, right);
    		p.setTextAlign(Align.CENTER);
    		Rect bounds = new Rect();
    		p.getTextBounds("0", 0, 1, bounds);
    		for(float x = left; x <= right; x += 1f) { // draw 0X tics
    			// Each tic reaches (top - bottom) / 50 = 0.2 units to either side, about 9.6
    			// pixels at 48 pixels per unit.
    			drawLine(canvas, p, x, (top - bottom) / 50f, x, (top - bottom) / -50f);
    			if (x != 0f) { // do not draw "0" in origin of axis
    				// Converting pixels to world units keeps the label baseline 7 pixels plus the
    				// text height below the axis at any scale.
    				drawText(canvas, p, Float.toString(x), x , (-7 - bounds.height()) / yPoint);
    			}
    		}
    		
    	}
    	if (left <= 0f && right >= 0f) {
    		drawLine(canvas, p, bottom, 0f, top, 0f);
    		p.setTextAlign(Align.RIGHT);
    		Rect bounds = new Rect();
    		p.getTextBounds("0", 0, 1, bounds);
    		for(float y = bottom; y <= top; y += 1f) { // draw 0Y tics
    			drawLine(canvas, p, (right - left) / 50f, y, (right - left) / -50f, y);
    			if (y != 0f) { // do not draw "0" in origin of axis
    				// Right alignment ends the label 7 pixels left of the axis, and lowering the
    				// baseline by half the text height centres it on the tic.
    				drawText(canvas, p, Float.toString(y), -7f / xPoint,  y - ((bounds.height() / yPoint) / 2f));
    			}
    		}
    		
    	}
    }
    protected void drawLine(Canvas canvas, Paint p, float x1, float y1, float x2, float y2) {
		// The x offset is taken from left, and y is measured down from top because canvas y grows
		// downward.
		canvas.drawLine(xPoint * (x1 - left), yPoint * (top - y1), xPoint * (x2 - left), yPoint * (top - y2), p);
    }
    
    protected void drawText(Canvas canvas, Paint p, String str, float x, float y) {
    	canvas.drawText(str, xPoint * (x - left), yPoint * (top - y), p);
    }
    
    /**
     * This local xPoint divides the full width rather than width - 1: on a 480-pixel view it is
     * 48, so a touch at pixel 240 reads X: 0.0. Y is shown only when the last draw succeeded, and
     * reads ERROR when evaluation fails.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	float xPoint = ((float)getWidth()) / (right - left);
    	String txt = "X: " + (event.getX() / xPoint + left);
    	if (s2n != null) {
    		if (s2n.getNumber(event.getX() / xPoint + left) != 0) {
    			txt += ", Y: ERROR";
    		} else {
    			txt += ", Y: " + s2n.Number;
    		}
    	}
    	statusBar.setText(txt);
    	return super.onTouchEvent(event);
    }
  }
}

package org.selsavel.android.top_function;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric standing in for the device: answers the BETA notice, types
 * -Dfunction into the function field, presses Draw and saves the screen as target/function.png.
 * Run it with: mvn test -Dtest=TopFunctionStart -Dfunction='sin(x)'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopFunctionStart {
	@Test
	public void start() throws Exception {
		TopFunctionMainActivity activity = Robolectric.buildActivity(TopFunctionMainActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.function_text)).setText(System.getProperty("function", ""));
		activity.findViewById(R.id.draw_button).performClick();
		// Robolectric runs no draw pass on invalidate(), so the window is drawn here as the screen would.
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File("target/function.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		}
	}
}

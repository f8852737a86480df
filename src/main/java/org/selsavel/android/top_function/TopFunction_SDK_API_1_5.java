/*
 * Hides the soft keyboard attached to the given field's window through InputMethodManager and
 * swallows any exception raised while looking it up or hiding it.
 */
package org.selsavel.android.top_function;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TopFunction_SDK_API_1_5 {

	public static void removeSoftKeyboard(Activity activity, EditText funcText) {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(funcText.getWindowToken(), 0);
		} catch (Exception e) {
			// Do nothing
		}
	}

}

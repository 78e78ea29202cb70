/*
 * An empty frame layout whose only behaviour is to hide the soft keyboard through the input method
 * manager, using this view's window token.
 */
package org.egret.runtime.component.inputBox;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class CustomEdittextLayout extends FrameLayout {
    public CustomEdittextLayout(Context context) {
        super(context);
    }

    public void closeKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}

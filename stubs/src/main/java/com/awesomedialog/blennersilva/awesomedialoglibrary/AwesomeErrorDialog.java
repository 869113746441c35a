// Stand-in for the AwesomeDialog library: error dialog with a single button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

/**
 * Routes the single button's text, color and click to positive-button setters.
 */
public class AwesomeErrorDialog extends AwesomeDialogBuilder<AwesomeErrorDialog> {

    public AwesomeErrorDialog(Context context) {
        super(context);
    }

    public AwesomeErrorDialog setButtonText(String text) {
        return setPositiveButtonText(text);
    }

    public AwesomeErrorDialog setButtonBackgroundColor(int colorRes) {
        return setPositiveButtonbackgroundColor(colorRes);
    }

    public AwesomeErrorDialog setErrorButtonClick(Closure closure) {
        return setPositiveButtonClick(closure);
    }
}

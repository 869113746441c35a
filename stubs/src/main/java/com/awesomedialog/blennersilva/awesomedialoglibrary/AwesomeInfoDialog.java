// Stand-in for the AwesomeDialog library: info dialog with a positive and a negative button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

/**
 * Stores negative-button text, colors and click in fields inherited from the shared builder.
 */
public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    public AwesomeInfoDialog(Context context) {
        super(context);
    }

    public AwesomeInfoDialog setNegativeButtonText(String text) {
        this.negativeText = text;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) {
        this.negativeBackground = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) {
        this.negativeTextColor = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonClick(Closure closure) {
        this.negativeClick = closure;
        return this;
    }
}

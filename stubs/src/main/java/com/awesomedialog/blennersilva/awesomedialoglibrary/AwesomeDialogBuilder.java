// Stand-in for the AwesomeDialog library: what its error, success and info dialogs share. show()
// builds an android.app.AlertDialog in code: title, message, the icon tinted on a coloured circle,
// and up to two buttons; a button runs its Closure, then the dialog closes.
// Colour and drawable arguments are resource ids, resolved with the Context.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    private String title, message;
    private int circleColor, icon, iconColor;
    private boolean cancelable = true;
    protected String positiveText, negativeText;
    protected int positiveBackground, positiveTextColor, negativeBackground, negativeTextColor;
    protected Closure positiveClick, negativeClick;

    protected AwesomeDialogBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setMessage(String message) {
        this.message = message;
        return self();
    }

    public T setColoredCircle(int colorRes) {
        this.circleColor = colorRes;
        return self();
    }

    public T setDialogIconAndColor(int drawableRes, int colorRes) {
        this.icon = drawableRes;
        this.iconColor = colorRes;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public T setPositiveButtonText(String text) {
        this.positiveText = text;
        return self();
    }

    public T setPositiveButtonbackgroundColor(int colorRes) {
        this.positiveBackground = colorRes;
        return self();
    }

    public T setPositiveButtonTextColor(int colorRes) {
        this.positiveTextColor = colorRes;
        return self();
    }

    public T setPositiveButtonClick(Closure closure) {
        this.positiveClick = closure;
        return self();
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (icon != 0)
            builder.setIcon(iconDrawable());
        if (positiveText != null)
            builder.setPositiveButton(positiveText, runner(positiveClick));
        if (negativeText != null)
            builder.setNegativeButton(negativeText, runner(negativeClick));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        paint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveBackground, positiveTextColor);
        paint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeBackground, negativeTextColor);
        return dialog;
    }

    // The AlertDialog closes itself after the listener has run.
    private static DialogInterface.OnClickListener runner(final Closure closure) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closure != null)
                    closure.exec();
            }
        };
    }

    /**
     * The icon and its circle end up as the small title icon of the AlertDialog, unlike the
     * AwesomeDialog library, which shows them as a large circle in its own dialog layout.
     */
    private Drawable iconDrawable() {
        Drawable drawable = context.getDrawable(icon).mutate();
        if (iconColor != 0)
            drawable.setTint(context.getColor(iconColor));
        if (circleColor == 0)
            return drawable;
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(context.getColor(circleColor));
        LayerDrawable layers = new LayerDrawable(new Drawable[]{circle, drawable});
        int inset = Math.round(6 * context.getResources().getDisplayMetrics().density);
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }

    // A button given a background colour gets white text unless a text colour was set.
    private void paint(Button button, int backgroundRes, int textColorRes) {
        if (button == null)
            return;
        if (backgroundRes != 0) {
            button.setBackgroundColor(context.getColor(backgroundRes));
            button.setTextColor(Color.WHITE);
        }
        if (textColorRes != 0)
            button.setTextColor(context.getColor(textColorRes));
    }
}

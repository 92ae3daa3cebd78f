/*
 * Builds a modal dialog in code, with no layout resource. The constructor creates an optional bold
 * header, an optional message and up to three rounded blue buttons, and stacks them in a vertical
 * LinearLayout. onCreate then sets that layout as the window content. Fonts and some colours come
 * from the Styles constants, and each font is loaded from the activity's assets only when its path
 * is non-empty. Every button sends its click to this dialog's onClick, which maps the click to a
 * DialogInterface button constant, passes it to the listener from setClickListener and then
 * dismisses the dialog.
 */
package com.welritro.mtrussliband.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StyledDialog extends Dialog implements View.OnClickListener {
    public Activity activity;

    /**
     * Stays null until setClickListener is called; onClick calls it without a null check and
     * relies on its catch block to dismiss the dialog when no listener is set.
     */
    private DialogInterface.OnClickListener clickListener = null;
    /**
     * Each button field stays null when its label was empty, so onClick's equals test never
     * matches a button that was not built.
     */
    private Button positiveButton = null;
    private Button negativeButton = null;
    private Button neutralButton = null;

    private TextView headerView = null;
    private TextView messageView = null;

    LinearLayout rootLayout = null;

    private Typeface headerFont = null;
    private Typeface textFont = null;
    private Typeface buttonFont = null;

    public StyledDialog(Activity activity, String szTitle, String szMessage,
                        String szPositiveBtn, String szNegativeBtn, String szNeutralBtn) {
        super(activity);

        this.activity = activity;

        // A typeface is created only when its asset path is non-empty; a null typeface leaves the
        // views on the platform default font.
        if (!"".equals(Styles.STYLE_DIALOG_HEADER_FONT)) {
            headerFont = Typeface.createFromAsset(this.activity.getAssets(),
                    Styles.STYLE_DIALOG_HEADER_FONT);
        }

        if (!"".equals(Styles.STYLE_DIALOG_TEXT_FONT)) {
            textFont = Typeface.createFromAsset(this.activity.getAssets(),
                    Styles.STYLE_DIALOG_TEXT_FONT);
        }

        if (!"".equals(Styles.STYLE_DIALOG_BUTTON_FONT)) {
            buttonFont = Typeface.createFromAsset(this.activity.getAssets(),
                    Styles.STYLE_DIALOG_BUTTON_FONT);
        }

        // A button is built only for a non-empty label, so passing "" for a label drops that
        // button from the dialog.
        if (!"".equals(szPositiveBtn))
            positiveButton = createButton(szPositiveBtn);
        if (!"".equals(szNegativeBtn))
            negativeButton = createButton(szNegativeBtn);
        if (!"".equals(szNeutralBtn))
            neutralButton = createButton(szNeutralBtn);

        if (!"".equals(szTitle)) {
            // Header
            headerView = new TextView(this.activity);
            if (headerFont != null) {
                headerView.setTypeface(headerFont);
            }
            headerView.setGravity(Gravity.LEFT);
            headerView.setTextColor(Color.WHITE);
            headerView.setText(szTitle);
            headerView.setPadding(10, 10, 10, 10);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Passing the view's current typeface applies bold to it,
            // so the custom header font stays in use.
            headerView.setTypeface(headerView.getTypeface(), Typeface.BOLD);
        }

        if (!"".equals(szMessage)) {
            // Content of dialog
            messageView = new TextView(this.activity);
            if (textFont != null) {
                messageView.setTypeface(textFont);
            }
            messageView.setGravity(Gravity.LEFT);
            messageView.setTextColor(Styles.STYLE_DIALOG_TEXT_COLOR);
            messageView.setText(szMessage);

            messageView.setPadding(15, 15, 15, 15);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        rootLayout = new LinearLayout(this.activity);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setBackgroundColor(Styles.STYLE_DIALOG_BACK);

        if (headerView != null) {
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            rootLayout.addView(headerView, headerParams);
        }

        if (messageView != null) {
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(messageView, msgParams);
        }


        LinearLayout buttonLayout = new LinearLayout(this.activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Buttons go left to right as positive, neutral, negative. Each has MATCH_PARENT width and
        // weight 1 from createButton, so the buttons share the row evenly; with two buttons, each
        // takes half.
        if (positiveButton != null) {
            buttonLayout.addView(positiveButton);
        }
        if (neutralButton != null) {
            buttonLayout.addView(neutralButton);
        }
        if (negativeButton != null) {
            buttonLayout.addView(negativeButton);
        }

        buttonLayout.setBackgroundColor(Styles.STYLE_DIALOG_BACK);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Because this grey is set last, it is the colour the button bar keeps, and it matches the
        // grey that onCreate gives the root.
        buttonLayout.setBackgroundColor(Color.argb(255, 225, 225, 225));
        rootLayout.addView(buttonLayout);
        // With cancelling off, the back key and taps outside the dialog do nothing; only a button
        // click, through onClick's dismiss, closes it.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView, because window features can't be
        // requested once content is set; the header TextView then acts as the visible title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (headerView != null) {
            headerView.setBackgroundColor(Color.argb(255, 60, 60, 60));
        }
        // This grey replaces the Styles back colour that the constructor gave rootLayout, because
        // onCreate runs later, when the dialog is first shown.
        rootLayout.setBackgroundColor(Color.argb(255, 225, 225, 225));

        this.setContentView(rootLayout);
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            // Buttons are told apart by comparing the clicked view with the stored fields; a click
            // on any other view matches no branch and leaves the dialog open.
            if (v.equals(positiveButton)) {
                clickListener.onClick(this, BUTTON_POSITIVE);
                this.dismiss();
            } else if (v.equals(negativeButton)) {
                clickListener.onClick(this, BUTTON_NEGATIVE);
                this.dismiss();
            } else if (v.equals(neutralButton)) {
                clickListener.onClick(this, BUTTON_NEUTRAL);
                this.dismiss();
            }
        } catch (Exception e) {
            // A missing listener or an exception thrown by the listener still ends here in
            // dismiss, so the non-cancellable dialog does not stay open after a click.
            this.dismiss();
        }
    }

    private Button createButton(String szString) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // MATCH_PARENT width with weight 1 makes the buttons split the horizontal row equally, and
        // the 5 px margins keep gaps between them.
        layoutParams.setMargins(5, 5, 5, 5);
        Button btn = new Button(this.activity);

        if (buttonFont != null) {
            btn.setTypeface(buttonFont);
        }

        // Each button gets a new background, because a drawable's state and bounds belong to one
        // view at a time.
        btn.setBackgroundDrawable(createButtonBackground());
        btn.setTextColor(Color.argb(255, 255, 255, 255));

        btn.setText(szString);
        btn.setPadding(0, 3, 0, 3);
        btn.setOnClickListener(this);
        btn.setLayoutParams(layoutParams);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Both minimum heights are lowered to 1 px, so the button's height comes from its text and
        // the 3 px vertical padding rather than the platform's default minimum.
        btn.setMinimumHeight(1);
        btn.setMinHeight(1);
        return btn;
    }

    private Drawable createButtonBackground() {
        // The eight values are x and y radii for the four corners, so every corner is rounded by 5
        // px. The same shape is shared by the normal and pressed drawables, and the pressed one
        // only raises the blue channel from 217 to 255.
        float[] outerR = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable sd = null;
        ShapeDrawable sdPressed = null;
        sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(Color.argb(255, 28, 141, 217));

        sdPressed = new ShapeDrawable(rr);
        sdPressed.getPaint().setColor(Color.argb(255, 28, 141, 255));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state must be added first. A StateListDrawable uses the first entry that
        // matches, and the empty state set matches every state, so adding it first would hide the
        // pressed colour.
        stateListDrawable.addState(
                new int[]{android.R.attr.state_pressed}, sdPressed);
        stateListDrawable.addState(new int[]{}, sd);
        return stateListDrawable;
    }

    // Shape drawable filled with a solid colour, or with a light-grey/white gradient when requested.
    class StrokedShapeDrawable extends ShapeDrawable {
        private final Paint fillPaint, strokePaint;

        private final GradientDrawable gradientDrawable;
        private boolean useGradient = false;

        public StrokedShapeDrawable(Shape s, int color, int strokeColor,
                                    int strokeWidth, boolean useGradient) {
            super(s);
            fillPaint = new Paint(this.getPaint());
            int gc1 = Color.LTGRAY, gc2 = Color.WHITE;

            fillPaint.setColor(color);
            strokePaint = new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);

            // Running top to bottom as light grey, white, light grey gives a band that is lightest
            // at the vertical middle.
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{gc1,
                    gc2, gc1});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            this.useGradient = useGradient;
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // Bounds are copied on every draw so the gradient follows this drawable's current
            // bounds, since a GradientDrawable paints only inside its own bounds. The paint
            // argument is unused, so only fillPaint's colour reaches the shape.
            gradientDrawable.setBounds(getBounds());
            if (useGradient) {
                gradientDrawable.draw(canvas);
            } else {
                shape.draw(canvas, fillPaint);
            }
        }
    }
}

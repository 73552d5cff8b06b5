package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;

/**
 * Layout-based button that forwards text, text color and tinted start/end drawables to an inner
 * TextView.
 */
public class Button extends RelativeLayout {

    private TextView textView;

    /**
     * Constructor to use when creating a View from code.
     */
    public Button(Context context) {
        this(context, null);
        // Only runs the base onFinishInflate; all setup already happened in the three-argument
        // constructor.
        onFinishInflate();
    }

    /**
     * Constructor that is called when inflating a View from XML. This version
     * uses the buttonStyle theme attribute as the default style.
     * @see #Button(Context, AttributeSet, int)
     */
    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    /**
     * Perform initialization of all fields and resources.
     *
     * @param defStyle Default style attribute to apply.
     */
    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Default values
        String text = null;
        @ColorInt int textColor = ResourcesCompat.getColor(getResources(), R.color.text_primary_inverse, null);
        Drawable drawableStart = null;
        Drawable drawableEnd = null;
        @ColorInt int drawableColor = ResourcesCompat.getColor(getResources(), R.color.text_primary_inverse, null);

        // Obtain values from layout
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Button);
        try {
            // A missing text attribute yields null, which clears the inner TextView text.
            text = typedArray.getString(R.styleable.Button_android_text);
            textColor = typedArray.getColor(R.styleable.Button_android_textColor, textColor);
            drawableStart = typedArray.getDrawable(R.styleable.Button_android_drawableStart);
            drawableEnd = typedArray.getDrawable(R.styleable.Button_android_drawableEnd);
            drawableColor = typedArray.getColor(R.styleable.Button_drawableColor, drawableColor);
        } finally {
            typedArray.recycle();
        }

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_button, this, true);
        }

        // Obtain layout views
        textView = findViewById(R.id.button_textview);

        // Set texts and colors
        setText(text);
        setTextColor(textColor);
        if(drawableStart != null) {
            // SRC_IN keeps the drawable's shape and replaces its colors with drawableColor,
            // tinting it as one solid color.
            drawableStart.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
        }
        if(drawableEnd != null) {
            drawableEnd.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
        }
        setCompoundDrawablesRelative(drawableStart, null, drawableEnd, null);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
    }

    /**
     * Sets the text of the view.
     * @param text text
     */
    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    /**
     * Sets the text color of the view.
     * @param color text color
     */
    public void setTextColor(@ColorInt int color ) {
        this.textView.setTextColor(color);
    }

    /**
     * Sets the compound drawables of the view.
     * @param start start drawable (left)
     * @param top top drawable
     * @param end end drawable (right)
     * @param bottom bottom drawable
     */
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Drawables keep their intrinsic bounds; top and bottom are passed through unchanged.
        this.textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * @return button's text view
     */
    public TextView getTextView() {
        return textView;
    }
}

/*
 * Abstract number stepper: a minus button, an editable text field and a plus button inflated from
 * widget_number_picker, with the value arithmetic left to subclasses through getFormattedValue,
 * increment and decrement. Taps and holds on either button pass the current trimmed text to the
 * subclass. Every text change reaches onTextChanged, which reports the formatted value to the
 * OnPickListener unless the watch flag was cleared; in that case that single change is swallowed
 * and the flag is set back on. Child views are only looked up in onFinishInflate, so most methods
 * need it to have run first.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.selrelor.R;
import br.com.selrelor.util.EditTextUtils;
import br.com.selrelor.util.ExtendTouchableAreaRunnable;
import br.com.selrelor.util.ViewUtils;

public abstract class Picker extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private LinearLayout layout;
    private Drawable drawableStart;
    private Drawable drawableEnd;
    private Drawable disabledBackground;
    private Drawable enabledBackground;

    private boolean enabled;
    /**
     * No shown code does arithmetic with this step size; it is protected so subclasses can read it
     * directly.
     */
    protected int increment;

    protected ImageView imageViewMinus;
    protected ImageView imageViewPlus;
    protected EditText editTextNumber;
    protected OnPickListener listener;

    /**
     * When false, the next text change skips the listener and resets this to true, so it
     * suppresses exactly one notification; it starts true so typing is reported.
     */
    private boolean watch = true;

    /**
     * Pickers built in code are not inflated from XML, so the framework never calls
     * onFinishInflate for them; this call fills the child view fields and wires the listeners
     * every other method relies on.
     */
    public Picker(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public Picker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.pickerStyle);
    }

    public Picker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without the attributes, increment falls back to 1 and enabled to true; the finally block
        // recycles the TypedArray even if a lookup throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Picker);
        try {
            drawableStart = a.getDrawable(R.styleable.Picker_android_drawableStart);
            drawableEnd = a.getDrawable(R.styleable.Picker_android_drawableEnd);
            increment = a.getInt(R.styleable.Picker_increment, 1);
            enabled = a.getBoolean(R.styleable.Picker_android_enabled, true);
        } finally {
            a.recycle();
        }

        if (drawableStart == null) {
            drawableStart = ContextCompat.getDrawable(context, R.drawable.ic_chevron_left_24dp);
        }
        if (drawableEnd == null) {
            drawableEnd = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_24dp);
        }

        disabledBackground = ContextCompat.getDrawable(context, R.drawable.bg_rounded_bordered_disabled);
        enabledBackground = ContextCompat.getDrawable(context, R.drawable.bg_rounded_bordered_white);

        // With attachToRoot true the inflated views become children of this picker, which is where
        // onFinishInflate searches; if the service is null nothing is inflated and those lookups
        // find nothing.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            li.inflate(R.layout.widget_number_picker, this, true);
        }
    }

    /**
     * Resolves the four child views, registers this picker as their click and text listener, then
     * applies the drawables and enabled state the constructor stored, which could not be applied
     * before the views existed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        layout = (LinearLayout) findViewById(R.id.number_picker_layout);
        imageViewMinus = (ImageView) findViewById(R.id.number_picker_imageview_minus);
        imageViewPlus = (ImageView) findViewById(R.id.number_picker_imageview_plus);
        editTextNumber = (EditText) findViewById(R.id.number_picker_edittext_number);

        editTextNumber.addTextChangedListener(this);

        imageViewMinus.setOnClickListener(this);
        imageViewPlus.setOnClickListener(this);

        setDrawableStart(drawableStart);
        setDrawableEnd(drawableEnd);
        setEnabled(enabled);

        // getDimension returns pixels as a float and the cast truncates it; the same padding is
        // used for both buttons.
        int padding = (int)(getContext().getResources().getDimension(R.dimen.view_size_xxlarge));
        ViewUtils.extendTouchableArea(this,
                new ExtendTouchableAreaRunnable.ViewArea(imageViewMinus, padding),
                new ExtendTouchableAreaRunnable.ViewArea(imageViewPlus, padding));

        // Set after the click listeners, these repeat the step while a button is held;
        // setMinusOnHoldListener and setPlusOnHoldListener replace them.
        imageViewMinus.setOnTouchListener(new OnHoldListener(getContext(), OnHoldListener.DECREMENT));
        imageViewPlus.setOnTouchListener(new OnHoldListener(getContext(), OnHoldListener.INCREMENT));
    }

    public void setDrawableStart(Drawable drawableStart) {
        imageViewMinus.setImageDrawable(drawableStart);
    }

    public void setDrawableEnd(Drawable drawableEnd) {
        imageViewPlus.setImageDrawable(drawableEnd);
    }

    public void setError(String message) {
        EditTextUtils.setError(getContext(), editTextNumber, message);
    }

    /**
     * Trims before formatting, unlike onTextChanged; a NumberFormatException from
     * getFormattedValue is not caught here and reaches the caller.
     */
    public String getValue() {
        String value = editTextNumber.getText().toString().trim();

        return getFormattedValue(value);
    }

    protected abstract String getFormattedValue(String value);

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public void setMinusOnHoldListener(OnHoldListener onHoldListener) {
        imageViewMinus.setOnTouchListener(onHoldListener);
    }

    public void setPlusOnHoldListener(OnHoldListener onHoldListener) {
        imageViewPlus.setOnTouchListener(onHoldListener);
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    /**
     * Buttons become INVISIBLE rather than GONE, so they keep their space and the field does not
     * shift; the field also loses focusability so it cannot be edited while disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        editTextNumber.setEnabled(enabled);
        editTextNumber.setFocusable(enabled);
        editTextNumber.setFocusableInTouchMode(enabled);

        layout.setBackground(enabled ? enabledBackground : disabledBackground);
        imageViewMinus.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        imageViewMinus.setClickable(enabled);
        imageViewMinus.setFocusable(enabled);
        imageViewPlus.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        imageViewPlus.setClickable(enabled);
        imageViewPlus.setFocusable(enabled);
    }

    /**
     * Defaults to watch false, so a programmatic value does not notify the OnPickListener; pass
     * true to report it like a user edit.
     */
    public void setValue(String value) {
        setValue(value, false);
    }

    public void setValue(String value, boolean watch) {
        setWatch(watch);
        editTextNumber.setText(value);
    }

    protected boolean isWatch() {
        return watch;
    }

    protected void setWatch(boolean watch) {
        this.watch = watch;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == imageViewMinus.getId()) {
            decrement(getValue());
        } else if (view.getId() == imageViewPlus.getId()) {
            increment(getValue());
        }
    }

    /**
     * Adds a watcher next to the picker's own one; repeated calls stack instead of replacing.
     */
    public void setTextChangeListener(TextWatcher textWatcher) {
        editTextNumber.addTextChangedListener(textWatcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Example: setValue("5") clears watch, so this call only restores it and the listener hears
     * nothing; typing afterwards finds watch true and calls onPicked with the formatted text, or
     * with "" when formatting throws NumberFormatException.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isWatch()) {
            if (listener != null) {
                String value = "";
                try {
                    value = getFormattedValue(s.toString());
                } catch (NumberFormatException ignore) {}
                listener.onPicked(this, value.toString());
            }
        } else {
            setWatch(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    public abstract void decrement(String value);

    public abstract void increment(String value);

    /**
     * Hold listener bound to this picker; type picks which abstract step method each repeat calls.
     */
    private class OnHoldListener extends br.com.selrelor.widget.OnHoldListener {
        public static final int INCREMENT = 0;
        public static final int DECREMENT = 1;
        private final int type;

        public OnHoldListener(@NonNull Context context, int type) {
            this(context, DEFAULT_DELAY, 250, true, type);
        }

        public OnHoldListener(@NonNull Context context, long delay, long interval, boolean repeat, int type) {
            super(context, delay, interval, repeat);

            this.type = type;
        }

        @Override
        protected void onStart() {
        }

        /**
         * getValue is read again on every tick, so each repeat starts from whatever the field
         * holds at that moment.
         */
        @Override
        protected void onRun() {
            if (this.type == INCREMENT) {
                increment(getValue());
            } else if (this.type == DECREMENT) {
                decrement(getValue());
            }
        }

        @Override
        protected void onStop() {
        }
    }

    /**
     * Gets the picker and its formatted value, or an empty string when formatting threw; it is
     * only called while watch is true.
     */
    public interface OnPickListener {
        void onPicked(Picker picker, String value);
    }
}

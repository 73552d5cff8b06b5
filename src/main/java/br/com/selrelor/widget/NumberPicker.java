/*
 * Numeric Picker whose text field is held inside a closed interval. increment and decrement parse
 * the current text, shift it by the inherited step and pass the result to setValue, clearing any
 * error first. After inflation an IntervalWatcher checks whatever is typed and replaces a value
 * below the begin bound or above the end bound with that bound. Both bounds default to negative
 * and positive infinity, so nothing is clamped unless attributes or setters narrow them.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import br.com.selrelor.R;

public class NumberPicker
  extends Picker
{
  private static final int INPUT_TYPE_NUMBER = 0;
  private static final int INPUT_TYPE_NUMBER_DECIMAL = 1;
  private int inputType;
  private float intervalBegin;
  private float intervalEnd;
  
  public NumberPicker(Context context)
  {
    this(context, null);
  }
  
  public NumberPicker(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.numberPickerStyle);
  }
  
  public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
    try
    {
      // 0 selects a plain number field and 1 a decimal one; setInputType does the translation.
      this.inputType = array.getInt(R.styleable.NumberPicker_inputType, 0);
      this.intervalBegin = array.getFloat(R.styleable.NumberPicker_intervalBegin, Float.NEGATIVE_INFINITY);
      this.intervalEnd = array.getFloat(R.styleable.NumberPicker_intervalEnd, Float.POSITIVE_INFINITY);
    }
    finally
    {
      array.recycle();
    }
  }
  
  public void decrement(String value)
  {
    float f = 0.0F;
    // Null or empty text counts as 0; with a step of 1, decrementing "2.5" gives "1.5" and
    // decrementing "" gives "-1.0".
    if ((value != null) && (!value.isEmpty())) {
      f = Float.parseFloat(value);
    }
    value = String.valueOf(f - this.increment);
    setError(null);
    setValue(value, true);
  }
  
  protected String getFormattedValue(String value)
  {
    try
    {
      // Normalises through Float, so "3" becomes "3.0", and text that does not parse becomes an
      // empty string.
      return Float.valueOf(value).toString();
    }
    catch (NumberFormatException e)
    {
      return "";
    }
  }
  
  public float getIntervalBegin()
  {
    return this.intervalBegin;
  }
  
  public float getIntervalEnd()
  {
    return this.intervalEnd;
  }
  
  public void increment(String value)
  {
    float f = 0.0F;
    if ((value != null) && (!value.isEmpty())) {
      f = Float.parseFloat(value);
    }
    value = String.valueOf(f + this.increment);
    setError(null);
    setValue(value, true);
  }
  
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    setInputType(this.inputType);
    // The watcher is built with showError false, so out-of-range input is clamped without any
    // error text.
    this.editTextNumber.addTextChangedListener(new IntervalWatcher());
  }
  
  public void setInputType(int type)
  {
    // Translate the picker's own types to EditText input types; other values pass through
    switch (type)
    {
    case 0: 
      // 2 is InputType.TYPE_CLASS_NUMBER; 12290 adds the signed (4096) and decimal (8192) flags to
      // it.
      type = 2;
      break;
    case 1: 
      type = 12290;
      break;
    default: 
      break;
    }
    this.editTextNumber.setInputType(type);
  }
  
  public void setIntervalBegin(float intervalBegin)
  {
    this.intervalBegin = intervalBegin;
  }
  
  public void setIntervalEnd(float intervalEnd)
  {
    this.intervalEnd = intervalEnd;
  }
  
  private class IntervalWatcher
    implements TextWatcher
  {
    /**
     * Set just before the watcher writes a clamped value, so the text change that this write
     * triggers is skipped and the flag reset, not checked again.
     */
    boolean done;
    boolean showError;
    
    public IntervalWatcher()
    {
      this(false);
    }
    
    public IntervalWatcher(boolean showError)
    {
      this.showError = showError;
    }
    
    public void afterTextChanged(Editable editable) {}
    
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
      // Skip the change caused by our own clamping below
      if (this.done)
      {
        this.done = false;
        return;
      }
      float f = 0.0F;
      try
      {
        if (!sequence.toString().isEmpty()) {
          f = Float.parseFloat(sequence.toString());
        }
      }
      catch (NumberFormatException e)
      {
        // Unparseable text is treated as zero
      }
      // For example, with an interval of 1 to 10, clearing the field reads as 0 and is rewritten
      // as "1.0", and typing "12" becomes "10.0".
      if (f < NumberPicker.this.intervalBegin)
      {
        float clamped = NumberPicker.this.intervalBegin;
        if (this.showError) {
          NumberPicker.this.setError(NumberPicker.this.getContext().getString(R.string.number_picker_interval_begin_message) + " " + NumberPicker.this.intervalBegin);
        }
        this.done = true;
        NumberPicker.this.editTextNumber.setText(String.valueOf(clamped));
      }
      else if (f > NumberPicker.this.intervalEnd)
      {
        float clamped = NumberPicker.this.intervalEnd;
        if (this.showError) {
          NumberPicker.this.setError(NumberPicker.this.getContext().getString(R.string.number_picker_interval_end_message) + " " + NumberPicker.this.intervalEnd);
        }
        this.done = true;
        NumberPicker.this.editTextNumber.setText(String.valueOf(clamped));
      }
    }
  }
}

/*
 * Horizontal row of dots, one per page, in which the dot at the zero-based index is drawn at 0.9
 * alpha and the rest at 0.5. setup builds the dots from the page count, updateIndex only re-tints
 * the dots already there, and setPages discards and rebuilds them while keeping the current index.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import br.com.selrelor.R;

public class PageIndicator
  extends LinearLayout
{
  private int index;
  private int pages;
  
  public PageIndicator(Context context)
  {
    this(context, null);
    onFinishInflate();
  }
  
  public PageIndicator(Context context, @Nullable AttributeSet attrs)
  {
    this(context, attrs, -1);
  }
  
  public PageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
    try
    {
      this.pages = array.getInt(R.styleable.PageIndicator_pages, 0);
      this.index = array.getInt(R.styleable.PageIndicator_index, 0);
    }
    finally
    {
      array.recycle();
    }
    setOrientation(0);
    setup(context);
  }
  
  private void setup(Context context)
  {
    // A page count of zero or less adds no dots.
    if (this.pages > 0)
    {
      int size = (int)getResources().getDimension(R.dimen.page_indicator_size);
      int margin = (int)getResources().getDimension(R.dimen.margin_xxsmall);
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(size, size);
      localLayoutParams.setMargins(margin, 0, margin, 0);
      Drawable localDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_page_indicator, null);
      // i starts at 1, so i - 1 is the zero-based position; with 3 pages and index 1, only the
      // middle dot is drawn at 0.9.
      int i = 1;
      while (i <= this.pages)
      {
        View localView = new View(context);
        localView.setLayoutParams(localLayoutParams);
        // All dots share one LayoutParams object and one Drawable instance.
        localView.setBackground(localDrawable);
        localView.setAlpha(i - 1 == this.index ? 0.9F : 0.5F);
        addView(localView);
        i += 1;
      }
    }
  }
  
  private void updateIndex()
  {
    int i = 0;
    while (i < getChildCount())
    {
      getChildAt(i).setAlpha(i == this.index ? 0.9F : 0.5F);
      i += 1;
    }
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public int getPages()
  {
    return this.pages;
  }
  
  public void setIndex(int index)
  {
    // An index outside 0 to pages - 1 matches no dot, so every dot shows at 0.5.
    this.index = index;
    updateIndex();
  }
  
  public void setPages(int pages)
  {
    removeAllViews();
    this.pages = pages;
    setup(getContext());
  }
}

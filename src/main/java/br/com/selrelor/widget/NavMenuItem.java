/*
 * Single clickable navigation menu row with an icon, a title and a selection indicator. The
 * constructor reads the icon id and title from XML attributes before inflating the row layout, and
 * onFinishInflate applies them once the child views are bound. select and unselect switch the
 * background, the indicator's visibility and the icon and title opacity between the highlighted
 * and dimmed looks.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class NavMenuItem
  extends RelativeLayout
{
  public static final int RESOURCE_NULL = -1;
  private ImageView imageViewIcon;
  private TextView textViewTitle;
  private int iconResId;
  private String title;
  private View viewIndicator;
  
  public NavMenuItem(Context context)
  {
    this(context, null);
    onFinishInflate();
  }
  
  public NavMenuItem(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.navMenuItemStyle);
  }
  
  public NavMenuItem(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavMenuItem);
    try
    {
      // A missing src attribute yields -1, which setIcon ignores, so the layout's own icon stays.
      this.iconResId = array.getResourceId(R.styleable.NavMenuItem_android_src, -1);
      this.title = array.getString(R.styleable.NavMenuItem_android_text);
    }
    finally
    {
      array.recycle();
    }
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    if (inflater != null) {
      inflater.inflate(R.layout.widget_nav_menu_item, this, true);
    }
    // Lets this row's pressed and focused state follow its children, and setClickable makes the
    // whole row a touch target.
    addStatesFromChildren();
    setClickable(true);
  }
  
  public void onFinishInflate()
  {
    super.onFinishInflate();
    this.viewIndicator = findViewById(R.id.nav_menu_item_indicator);
    this.imageViewIcon = ((ImageView)findViewById(R.id.nav_menu_item_imageview_icon));
    this.textViewTitle = ((TextView)findViewById(R.id.nav_menu_item_textview_title));
    setIcon(this.iconResId);
    setTitle(this.title);
  }
  
  public void select()
  {
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ripple_primary));
    // 0 is View.VISIBLE; unselect uses 8, View.GONE, so the hidden indicator takes no space.
    this.viewIndicator.setVisibility(0);
    this.imageViewIcon.setAlpha(1.0F);
    this.textViewTitle.setAlpha(0.87F);
  }
  
  public void setIcon(int resId)
  {
    if (resId != -1) {
      // mutate() lets this item change the icon's state without touching other drawables loaded
      // from the same resource.
      this.imageViewIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null).mutate());
    }
  }
  
  public void setTitle(String title)
  {
    this.textViewTitle.setText(title);
    // The title doubles as the icon's content description for accessibility.
    this.imageViewIcon.setContentDescription(title);
  }
  
  public void unselect()
  {
    setBackgroundColor(0);
    this.viewIndicator.setVisibility(8);
    this.imageViewIcon.setAlpha(0.54F);
    this.textViewTitle.setAlpha(0.54F);
  }
}

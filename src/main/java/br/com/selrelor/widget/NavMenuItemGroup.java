/*
 * Container for navigation menu items with an optional title and divider, both set from XML
 * attributes. The constructor reads and translates the divider setting and stores the title, and
 * onFinishInflate binds the divider and title views and applies both. Items are appended as
 * ordinary children, so they share child positions with the views the group's own layout inflated.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class NavMenuItemGroup
  extends LinearLayout
{
  private View divider;
  private int dividerVisibility;
  private TextView textViewTitle;
  private String title;
  
  public NavMenuItemGroup(Context context)
  {
    this(context, null);
    onFinishInflate();
  }
  
  public NavMenuItemGroup(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.navMenuItemGroupStyle);
  }
  
  public NavMenuItemGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavMenuItemGroup);
    try
    {
      // Defaults to 0, so an unset divider ends up visible.
      this.dividerVisibility = array.getInt(R.styleable.NavMenuItemGroup_dividerVisibility, 0);
      this.title = array.getString(R.styleable.NavMenuItemGroup_android_text);
    }
    finally
    {
      array.recycle();
    }
    // Map the attribute value to a View visibility constant
    switch (this.dividerVisibility)
    {
    // Attribute 0 gives View.VISIBLE, 1 gives INVISIBLE (4, which keeps its space) and any other
    // value gives GONE (8); for example, 2 becomes 8.
    case 0: 
      this.dividerVisibility = 0;
      break;
    case 1: 
      this.dividerVisibility = 4;
      break;
    default: 
      this.dividerVisibility = 8;
      break;
    }
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    if (inflater != null) {
      inflater.inflate(R.layout.widget_nav_menu_item_group, this, true);
    }
  }
  
  public void addItem(NavMenuItem item)
  {
    addView(item);
  }
  
  public void onFinishInflate()
  {
    super.onFinishInflate();
    this.divider = findViewById(R.id.menu_item_group_view_divider);
    this.textViewTitle = ((TextView)findViewById(R.id.menu_item_group_textview_title));
    setDividerVisibility(this.dividerVisibility);
    setTitle(this.title);
  }
  
  public void removeItem(int index)
  {
    // The index counts every child, including the views inflated from the group layout, not only
    // the added items.
    removeViewAt(index);
  }
  
  public void setDividerVisibility(int visibility)
  {
    this.divider.setVisibility(visibility);
  }
  
  public void setTitle(String title)
  {
    // A null or empty title clears the text and collapses the label with GONE rather than leaving
    // an empty gap.
    if ((title == null) || (title.isEmpty()))
    {
      this.textViewTitle.setText("");
      setTitleVisibility(8);
      return;
    }
    this.textViewTitle.setText(title);
    setTitleVisibility(0);
  }
  
  public void setTitleVisibility(int visibility)
  {
    this.textViewTitle.setVisibility(visibility);
  }
}

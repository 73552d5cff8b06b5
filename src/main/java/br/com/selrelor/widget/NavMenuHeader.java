/*
 * Header view for a navigation menu that inflates its own layout and then binds a scrim, a
 * background image, a user picture and a full-name label. Each image setter accepts a resource id,
 * a Bitmap or a Drawable, and the id and Bitmap forms turn -1 or null into a null Drawable, so
 * clearing an image always goes through one path. The setters rely on onFinishInflate having bound
 * the child views first.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class NavMenuHeader
  extends RelativeLayout
{
  /**
   * Sentinel id meaning no image; the int setters compare against the literal -1, which is the
   * same value.
   */
  public static final int RESOURCE_NULL = -1;
  private ImageView imageViewBackground;
  private ImageView imageViewUserPic;
  private TextView textViewFullName;
  private View viewScrim;
  
  public NavMenuHeader(Context context)
  {
    this(context, null);
    // A view built in code is not inflated from XML, so the framework would not call
    // onFinishInflate; calling it here binds the child fields.
    onFinishInflate();
  }
  
  public NavMenuHeader(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.navMenuHeaderStyle);
  }
  
  public NavMenuHeader(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    if (inflater != null) {
      // Attaching to this layout makes the inflated views its children, which onFinishInflate then
      // finds by id.
      inflater.inflate(R.layout.widget_nav_menu_header, this, true);
    }
  }
  
  public void onFinishInflate()
  {
    super.onFinishInflate();
    this.viewScrim = findViewById(R.id.nav_menu_header_scrim);
    this.imageViewBackground = ((ImageView)findViewById(R.id.nav_menu_header_imageview_background));
    this.imageViewUserPic = ((ImageView)findViewById(R.id.nav_menu_header_imageview_user_pic));
    this.textViewFullName = ((TextView)findViewById(R.id.nav_menu_header_textview_fullname));
  }
  
  public void setBackgroundImage(int resId)
  {
    if (resId == -1)
    {
      setBackgroundImage((Drawable)null);
      return;
    }
    setBackgroundImage(ContextCompat.getDrawable(getContext(), resId));
  }
  
  public void setBackgroundImage(Bitmap bitmap)
  {
    if (bitmap == null)
    {
      setBackgroundImage((Drawable)null);
      return;
    }
    setBackgroundImage(new BitmapDrawable(getResources(), bitmap));
  }
  
  public void setBackgroundImage(Drawable drawable)
  {
    // Opaque scrim without a background image, partly translucent with one
    if (drawable == null) {
      // mutate() gives the scrim its own drawable state, so this alpha change does not reach other
      // views using the same background resource.
      this.viewScrim.getBackground().mutate().setAlpha(255);
    } else {
      this.viewScrim.getBackground().mutate().setAlpha(221);
    }
    this.imageViewBackground.setImageDrawable(drawable);
  }
  
  public void setUserPic(int resId)
  {
    if (resId == -1)
    {
      setUserPic((Drawable)null);
      return;
    }
    this.imageViewUserPic.setImageResource(resId);
  }
  
  public void setUserPic(Bitmap bitmap)
  {
    if (bitmap == null)
    {
      setUserPic((Drawable)null);
      return;
    }
    this.imageViewUserPic.setImageBitmap(bitmap);
  }
  
  public void setUserPic(Drawable drawable)
  {
    this.imageViewUserPic.setImageDrawable(drawable);
  }
  
  public void setUserFullname(String fullName)
  {
    this.textViewFullName.setText(fullName);
  }
}

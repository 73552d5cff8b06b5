/*
 * Builds an arrow button: it reads its size and arrow direction from XML attributes, inflates its
 * own layout, shows a left or right chevron with a matching content description, and passes itself
 * to ViewUtils with a touch extension size. All setup happens in the three-argument constructor,
 * which the other two reach by chaining.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.selrelor.R;
import br.com.selrelor.util.ExtendTouchableAreaRunnable;
import br.com.selrelor.util.ViewUtils;

public class ArrowButton extends ConstraintLayout {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    public ArrowButton(Context context) {
        this(context, null);
        // Built from code there is no XML inflation, so the framework does not call
        // onFinishInflate; calling it here keeps both creation paths alike.
        onFinishInflate();
    }

    public ArrowButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Set default values
        int arrow = LEFT;
        // Both sides default to view_size, so with no layout_width or layout_height attribute the
        // button is a square of that dimension.
        float desiredWidth = getResources().getDimension(R.dimen.view_size);
        float desiredHeight = getResources().getDimension(R.dimen.view_size);

        // Obtain values from layout
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowButton);
        try {
            // getLayoutDimension returns either a pixel size or the negative match_parent and
            // wrap_content constants; those pass through the float and int casts unchanged and
            // keep their meaning in the LayoutParams below.
            desiredWidth = typedArray.getLayoutDimension(R.styleable.ArrowButton_android_layout_width, (int) desiredWidth);
            desiredHeight = typedArray.getLayoutDimension(R.styleable.ArrowButton_android_layout_height, (int) desiredHeight);
            arrow = typedArray.getInt(R.styleable.ArrowButton_arrow, LEFT);
        } finally {
            typedArray.recycle();
        }

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_arrow_button, this, true);
        }

        // Set size
        setLayoutParams(new ViewGroup.LayoutParams((int)desiredWidth, (int)desiredHeight));

        // Set background and ImageView image
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cardview_arrow_layer_1, null));
        ImageView imageView = findViewById(R.id.arrow_button);
        // Only the values 0 and 1 are handled; any other arrow attribute leaves the image and
        // description as the inflated layout set them.
        if(arrow == LEFT) {
            imageView.setImageResource(R.drawable.ic_chevron_left_24dp);
            imageView.setContentDescription(getResources().getString(R.string.arrow_button_left));
        } else if(arrow == RIGHT) {
            imageView.setImageResource(R.drawable.ic_chevron_right_24dp);
            imageView.setContentDescription(getResources().getString(R.string.arrow_button_right));
        }

        // Extend touchable area
        int extendBy = (int) getContext().getResources().getDimension(R.dimen.view_size_xxlarge);
        // extendBy is the view_size_xxlarge dimension in pixels, truncated to an int.
        ViewUtils.extendTouchableArea(this, new ExtendTouchableAreaRunnable.ViewArea(this, extendBy));
    }
}

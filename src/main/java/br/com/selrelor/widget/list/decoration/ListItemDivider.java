/*
 * Draws the theme's list divider drawable under each visible child of a RecyclerView, inset by a
 * four-element margin array. The drawable is read once in the constructor and reused for every
 * child in onDraw. onDraw only runs its loop when the theme supplied a divider.
 */
package br.com.selrelor.widget.list.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class ListItemDivider extends RecyclerView.ItemDecoration {

    public ListItemDivider(Context context) {

        this(context, null);
    }

    public ListItemDivider(Context context, int[] margins) {

        this.context = context;
        // Margins are read by index as left, top, right and bottom, so the array needs at least
        // four elements. A null array means no insets.
        this.margins = (margins == null ? new int[] {0, 0, 0, 0} : margins);

        // read divider drawable from theme
        TypedArray typedArray = context.obtainStyledAttributes(
                new TypedValue().data,
                new int[] {android.R.attr.listDivider}
        );

        // This is null when the theme defines no list divider, and onDraw then draws nothing.
        divider = typedArray.getDrawable(0);

        typedArray.recycle();
    }

    private final Drawable divider;
    private Context context;
    private final int[] margins;

    public Context getContext() { return context; }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        if (divider != null) {

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int left_margined = left + margins[0];
            final int right_margined = right - margins[2];

            for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {

                final View childView = parent.getChildAt(childIndex);

                final RecyclerView.LayoutParams layouParams =
                        (RecyclerView.LayoutParams) childView.getLayoutParams();

                // The divider starts just below the child's bottom margin, pushed down by the top
                // inset.
                final int top = childView.getBottom() + layouParams.bottomMargin + margins[1];
                // The bottom inset shrinks the drawable's height rather than moving it. With an
                // intrinsic height of 2 and margins {0, 4, 0, 1}, a child ending at 100 gets a
                // divider from 104 to 105.
                final int bottom = top + divider.getIntrinsicHeight() - margins[3];

                // The bounds are set before each draw because one drawable is shared by all
                // children.
                divider.setBounds(left_margined, top, right_margined, bottom);
                divider.draw(canvas);
            }
        }
    }
}

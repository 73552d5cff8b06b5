/*
 * Adds a fixed gap below each list item except the adapter's last one, using item offsets instead
 * of drawing.
 */
package br.com.selrelor.widget.list.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListItemVerticalSpace extends RecyclerView.ItemDecoration {

    public ListItemVerticalSpace(int space) {

        this.space = space;
    }

    private final int space;

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {

        int childPosition = parent.getChildAdapterPosition(view);

        // The last item gets no bottom offset. With 5 items, only positions 0 to 3 get the space.
        if (childPosition != parent.getAdapter().getItemCount() - 1) {

            out.bottom = space;
        }
    }
}

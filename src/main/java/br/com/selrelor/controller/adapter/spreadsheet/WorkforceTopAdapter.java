/*
 * Builds the fixed header row of the workforce spreadsheet, one cell per Date, each labelled with
 * its time of day. Cells are 64 by 56, the same width as the table cells below them, and vertical
 * dividers 1 dp thick separate the columns. The padding reserves the collapsed expandable-menu
 * width on its third entry.
 */
package br.com.selrelor.controller.adapter.spreadsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.util.DateFormatter;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.widget.Spreadsheet;

import java.util.Date;
import java.util.List;

public class WorkforceTopAdapter extends Spreadsheet.HorizontalFixedAdapter<WorkforceTopAdapter.Cell, Date> {

    public WorkforceTopAdapter(@NonNull Context context, @NonNull List<Date> hours) {
        super(context, hours);
        setDivider(ContextCompat.getDrawable(getContext(), R.drawable.bg_divider_vertical), (int) DimensUtils.toPx(getContext(), 1), 2);
    }

    @Override
    public Drawable getBackground() {
        return ContextCompat.getDrawable(getContext(), R.color.white_primary);
    }

    @Override
    public int[] getLayoutPadding() {
        int padding = (int) getContext().getResources().getDimension(R.dimen.margin_small);
        int rightMargin = (int) getContext().getResources().getDimension(R.dimen.expandable_menu_collapsed_width);
        // Only the first and third entries are set; the third adds the collapsed menu width to the
        // small margin.
        return new int[] {padding, 0, padding + rightMargin, 0};
    }

    @Override
    public int getCellWidth() {
        return (int) DimensUtils.toPx(getContext(), 64);
    }

    @Override
    public int getCellHeight() {
        return (int) DimensUtils.toPx(getContext(), 56);
    }

    @Override
    protected Cell createCell(Date date) {
        //Create a new cell
        Cell cell = new Cell(getContext(), getCellWidth(), getCellHeight());
        //Bind data to the cell
        cell.setText(DateFormatter.format(date, "HH:mm"));
        return cell;
    }

    @SuppressLint("ViewConstructor")
    public static class Cell extends Spreadsheet.Cell {

        private TextView textView;

        public Cell(Context context, int width, int height) {
            super(context, width, height);
            setSelectable(true);
        }

        @Override
        protected void onViewInflated(@Nullable View view) {
            // The text colour is left as the layout default, unlike the table cells, which switch
            // to white.
            textView = (TextView) findViewById(R.id.simple_spreadsheet_cell_textview);
        }

        public void setText(String text) {
            textView.setText(text);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.widget_simple_spreadsheet_cell;
        }
    }
}

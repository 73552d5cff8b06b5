/*
 * Supplies the scrolling body cells of the workforce spreadsheet from a two-dimensional array of
 * Label values, and hands the widget the start (employee) and top (hour) adapters that frame it.
 * Each Label wraps either a DcrLabel or a LossLabel. createCell shows its description or initials
 * and fills the background with its parsed colour, while a null Label gives a blank, transparent
 * cell. Cells are 64 by 56, matching the top adapter's width and the start adapter's height. Rows
 * get a grey rounded background with 8-unit corners and vertical margins.
 */
package br.com.selrelor.controller.adapter.spreadsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.controller.R;
import br.com.selrelor.model.DcrLabel;
import br.com.selrelor.model.LossLabel;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.util.LabelColorHelper;
import br.com.selrelor.widget.Spreadsheet;

public class WorkforceTableAdapter extends Spreadsheet.TableAdapter<WorkforceTableAdapter.Cell, WorkforceTableAdapter.Label> {

    /**
     * Stored as passed and returned by the fixed-adapter getters; the constructor does not
     * null-check them.
     */
    private WorkforceStartAdapter startAdapter;
    private WorkforceTopAdapter topAdapter;

    public WorkforceTableAdapter(@NonNull Class<Cell> cellClass, @NonNull Context context, @NonNull Label[][] labels, WorkforceStartAdapter startAdapter, WorkforceTopAdapter topAdapter) {
        super(cellClass, context, labels);
        this.startAdapter = startAdapter;
        this.topAdapter = topAdapter;

        // Horizontal dividers use a transparent drawable, so rows are separated only by their
        // margins, while vertical dividers are visible; both are 1 dp thick.
        setDividers(
                ContextCompat.getDrawable(getContext(), R.drawable.bg_divider_horizontal_transparent),
                ContextCompat.getDrawable(getContext(), R.drawable.bg_divider_vertical),
                (int) DimensUtils.toPx(getContext(), 1),
                2
        );
    }

    @Override
    public Spreadsheet.VerticalFixedAdapter getFixedStartAdapter() {
        return startAdapter;
    }

    @Override
    public Spreadsheet.HorizontalFixedAdapter getFixedTopAdapter() {
        return topAdapter;
    }

    @Override
    public Drawable getBackground() {
        return ContextCompat.getDrawable(getContext(), R.color.white_primary);
    }

    @Override
    public Drawable getRowBackground() {
        return ContextCompat.getDrawable(getContext(), R.drawable.bg_rounded_button_grey);
    }

    @Override
    public int[] getRowMargin() {
        int margin = (int) getContext().getResources().getDimension(R.dimen.margin_xsmall);
        return new int[] {0, margin, 0, margin};
    }

    @Override
    public float getRowCornerRadius() {
        // Returned as a float, without the int truncation used for the sizes.
        return DimensUtils.toPx(getContext(), 8);
    }

    @Override
    public int[] getLayoutPadding() {
        int top = (int) getContext().getResources().getDimension(R.dimen.margin_small);
        int paddingHorizontal = (int) getContext().getResources().getDimension(R.dimen.margin_xsmall);
        int bottom = top + (int) getContext().getResources().getDimension(R.dimen.expandable_menu_collapsed_width);
        int right = paddingHorizontal + (int) getContext().getResources().getDimension(R.dimen.expandable_menu_collapsed_width);
        // The array is built as {top, horizontal, bottom, right}, with bottom and right each
        // extended by the collapsed menu width; for example, margin_small 8 px, margin_xsmall 4 px
        // and a width of 56 px give {8, 4, 64, 60}.
        return new int[] {top, paddingHorizontal, bottom, right};
    }

    @Override
    public int getCellWidth() {
        // Same 64 width as WorkforceTopAdapter cells.
        return (int) DimensUtils.toPx(getContext(), 64);
    }

    @Override
    public int getCellHeight() {
        return (int) DimensUtils.toPx(getContext(), 56);
    }

    @Override
    protected Cell createCell(Label label) {
        //Create a new cell
        Cell cell = new Cell(getContext(), getCellWidth(), getCellHeight());
        //Bind data to the cell if there's an existing item
        if (label != null) {
            // The text is the DcrLabel description or, for a loss, its initials.
            cell.setText(label.getDescription());
            // A missing or malformed colour is drawn with the default label colour.
            cell.setBackgroundColor(LabelColorHelper.parse(label.getColor()));
        } else {
            // A null entry yields an empty transparent cell instead of being skipped.
            cell.setText(null);
            cell.setBackgroundColor(Color.TRANSPARENT);
        }
        return cell;
    }

    @Override
    protected Cell createCell(int row, int column) {
        return super.createCell(row, column);
    }

    /**
     * Holds at most one of a DcrLabel or a LossLabel: each setter clears the other field, so the
     * last one set wins. With neither set, both getters return null.
     */
    public static class Label {

        private DcrLabel label;
        private LossLabel loss;

        public DcrLabel getLabel() {
            return label;
        }

        public void setLabel(DcrLabel label) {
            this.label = label;
            this.loss = null;
        }

        public LossLabel getLoss() {
            return loss;
        }

        public void setLoss(LossLabel loss) {
            this.loss = loss;
            this.label = null;
        }

        /**
         * Falls back to the loss initials, not a description, when the entry is a loss.
         */
        public String getDescription() {
            if (label != null) {
                return label.getDescription();
            } else if (loss != null) {
                return loss.getInitials();
            }
            return null;
        }

        /**
         * May return null, which createCell passes straight to LabelColorHelper.parse.
         */
        public String getColor() {
            if (label != null) {
                return label.getColor();
            } else if (loss != null) {
                return loss.getColor();
            }
            return null;
        }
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
            textView = (TextView) findViewById(R.id.simple_spreadsheet_cell_textview);
            // White text is set once at inflation so it stands out over the coloured label
            // backgrounds; the top adapter's cells use the same layout without this.
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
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

/*
 * Builds the fixed left-hand column of the workforce spreadsheet, one cell per
 * DcrWorkforceEmployee, showing the employee's name, function description and code. The
 * Spreadsheet widget reads the size, padding and margin getters and calls createCell for each
 * item. Each Cell inflates its own layout and caches three text views in onViewInflated, which the
 * setters then write to. The 56 dp cell height is the same height the table adapter uses for its
 * cells.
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
import br.com.selrelor.model.DcrWorkforceEmployee;
import br.com.selrelor.model.Employee;
import br.com.selrelor.model.EmployeeFunction;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.widget.Spreadsheet;

import java.util.List;

public class WorkforceStartAdapter extends Spreadsheet.VerticalFixedAdapter<WorkforceStartAdapter.Cell, DcrWorkforceEmployee> {

    public WorkforceStartAdapter(@NonNull Context context, @NonNull List<DcrWorkforceEmployee> dcrWorkforceEmployees) {
        super(context, dcrWorkforceEmployees);
        // The divider is 1 dp converted to pixels and truncated to an int.
        setDivider(ContextCompat.getDrawable(getContext(), R.drawable.bg_divider_horizontal), (int) DimensUtils.toPx(getContext(), 1), 2);
    }

    @Override
    public Drawable getBackground() {
        return ContextCompat.getDrawable(getContext(), R.color.white_primary);
    }

    @Override
    public int[] getLayoutPadding() {
        int padding = (int) getContext().getResources().getDimension(R.dimen.margin_xsmall);
        int bottomPadding = (int) getContext().getResources().getDimension(R.dimen.expandable_menu_collapsed_width);
        // Only the second and fourth entries are non-zero; the fourth adds the collapsed
        // expandable-menu width to the small margin, leaving extra room at that edge.
        return new int[] {0, padding, 0, padding + bottomPadding};
    }

    @Override
    public int[] getCellMargin() {
        int margin = (int) getContext().getResources().getDimension(R.dimen.margin_xsmall);
        return new int[] {0, margin, 0, margin};
    }

    @Override
    public int getCellWidth() {
        // Converted from 176 and truncated to whole pixels, so this fixed column is much wider
        // than the 64-wide table cells.
        return (int) DimensUtils.toPx(getContext(), 176);
    }

    @Override
    public int getCellHeight() {
        return (int) DimensUtils.toPx(getContext(), 56);
    }

    @Override
    protected Cell createCell(DcrWorkforceEmployee dcrWorkforceEmployee) {
        //Create a new cell
        Cell cell = new Cell(getContext(), getCellWidth(), getCellHeight());
        // A null employee skips all binding below, so the cell keeps whatever text its layout
        // defines.
        Employee employee = dcrWorkforceEmployee.getEmployee();
        //Bind data to the cell if there's an existing item
        if (employee != null) {
            cell.setNameText(employee.getName());
            EmployeeFunction function = employee.getFunction();
            // A missing function passes null, which a TextView displays as empty text.
            cell.setFunctionText(function != null ? function.getDescription() : null);
            cell.setCodeText(employee.getCode());
        }
        return cell;
    }

    @SuppressLint("ViewConstructor")
    public static class Cell extends Spreadsheet.Cell {

        /**
         * Assigned in onViewInflated; the setters below assume that has already run and would
         * throw if it had not.
         */
        private TextView textViewName;
        private TextView textViewFunction;
        private TextView textViewCode;


        public Cell(Context context, int width, int height) {
            super(context, width, height);
        }

        @Override
        protected void onViewInflated(@Nullable View view) {
            // Searches the layout inflated into this cell, so the ids must exist in
            // widget_workforce_employee_cell.
            textViewName = (TextView) findViewById(R.id.workforce_employee_cell_textview_name);
            textViewFunction = (TextView) findViewById(R.id.workforce_employee_cell_textview_function);
            textViewCode = (TextView) findViewById(R.id.workforce_employee_cell_textview_code);
        }

        public void setNameText(String text) {
            textViewName.setText(text);
        }

        public void setFunctionText(String text) {
            textViewFunction.setText(text);
        }

        public void setCodeText(String text) {
            textViewCode.setText(text);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.widget_workforce_employee_cell;
        }
    }
}

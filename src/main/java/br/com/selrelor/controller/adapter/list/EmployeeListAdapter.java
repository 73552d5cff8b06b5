/*
 * Lists employees with name, code and function, and supports text search and ordering by name.
 * ListAdapter creates a WorkforceEmployeeListItem per employee, fills it in onBindView, uses
 * filter to decide which rows match a query and uses sort to order them.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.model.Employee;
import br.com.selrelor.model.EmployeeFunction;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.WorkforceEmployeeListItem;

import java.util.List;

public class EmployeeListAdapter extends ListAdapter<WorkforceEmployeeListItem<Employee>, Employee> {

    public EmployeeListAdapter(@NonNull Context context, @NonNull List<Employee> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected WorkforceEmployeeListItem<Employee> onCreateListItem(Employee model) {
        return new WorkforceEmployeeListItem<>(this, model);
    }

    @Override
    public void onBindView(WorkforceEmployeeListItem<Employee> item, Employee model) {
        item.setNameText(model.getName());
        item.setCodeText(model.getCode());

        EmployeeFunction function = model.getFunction();
        // Function is optional, and without one the function text is not set.
        if (function != null) item.setFunctionText(function.getDescription());
    }

    @Override
    public boolean filter(@NonNull WorkforceEmployeeListItem<Employee> item, @Nullable CharSequence filter) {
        // Matches when the query appears, ignoring case, in the name, the code or the function
        // description. For example, "ana" matches the name "Mariana". Code and function may be
        // null and are then skipped.
        Employee employee = item.m;
        // A null filter becomes the text "null". The query is lower-cased like the fields.
        String query = String.valueOf(filter).toLowerCase();

        String name = employee.getName();
        String code = employee.getCode();
        EmployeeFunction function = employee.getFunction();
        String functionDescription = function != null? function.getDescription() : null;

        return name.toLowerCase().contains(query) ||
                (code != null && code.toLowerCase().contains(query)) ||
                (functionDescription != null && functionDescription.toLowerCase().contains(query));
    }

    @Override
    protected int sort(WorkforceEmployeeListItem<Employee> left, WorkforceEmployeeListItem<Employee> right) {
        // String.compareTo orders by character code, so upper-case names come before lower-case
        // ones and accented letters come after plain ones.
        return left.m.getName().compareTo(right.m.getName());
    }

}

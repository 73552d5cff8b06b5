/*
 * Lists services in a spinner with description and code, searches over both, and orders rows by
 * code and then description. ListAdapter creates a ServiceListItem per service and fills it in
 * onBindView. getDescription supplies the spinner text, filter decides matches and sort orders the
 * rows.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.model.Service;
import br.com.selrelor.util.ListAdapterFilterHelper;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ServiceListItem;

import java.util.List;

public class ServiceListAdapter extends SpinnerListAdapter<ServiceListItem<Service>, Service> {

    public ServiceListAdapter(@NonNull Context context, @NonNull List<Service> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected ServiceListItem<Service> onCreateListItem(Service model) {
        return new ServiceListItem<>(this, model);
    }

    @Override
    public void onBindView(ServiceListItem<Service> item, Service model) {
        String description = model.getDescription();
        // A null description or code skips that setter.
        if (description != null) item.setDescriptionText(description);

        String code = model.getCode();
        if (code != null) item.setCodeText(model.getCode());
    }

    @Override
    public String getDescription(Service model) {
        // Code S01 and description Paint give "S01-Paint". A null code gives just "Paint", and an
        // empty code gives "-Paint" because only null is checked.
        String code = model.getCode();

        return (code != null ? code + "-" : "") + model.getDescription();
    }

    @Override
    public boolean filter(@NonNull ServiceListItem<Service> item, @Nullable CharSequence filter) {
        Service service = item.m;

        // Both description and code are passed, and the code may be null. A null filter arrives as
        // the text "null", and a single space is passed as the helper's last argument.
        return ListAdapterFilterHelper.filter(
                new String[]{service.getDescription(), service.getCode()},
                String.valueOf(filter),
                " "
        );
    }

    @Override
    protected int sort(ServiceListItem<Service> left, ServiceListItem<Service> right) {
        Service leftService = left.m;
        Service rightService = right.m;

        // Null and empty codes are treated the same.
        boolean leftCodeIsEmpty = leftService.getCode() == null || leftService.getCode().isEmpty();
        boolean rightCodeIsEmpty = rightService.getCode() == null || rightService.getCode().isEmpty();

        int compareTo;

        // Services without a code go after those with one
        if (leftCodeIsEmpty && !rightCodeIsEmpty) {
            compareTo = 1;
        } else if (!leftCodeIsEmpty && rightCodeIsEmpty) {
            compareTo = -1;
        } else if (leftCodeIsEmpty && rightCodeIsEmpty) {
            compareTo = 0;
        } else {
            // Codes compare as text, character by character, so "S10" sorts before "S2".
            compareTo = leftService.getCode().compareTo(rightService.getCode());
        }

        // Equal codes, or two missing codes, fall back to the description. For codes A10, A2 and
        // none, the order is A10, A2, then the service without a code.
        if (compareTo == 0) {
            compareTo = leftService.getDescription().compareTo(rightService.getDescription());
        }

        return compareTo;
    }

}

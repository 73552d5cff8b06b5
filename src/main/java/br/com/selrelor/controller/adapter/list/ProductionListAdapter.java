/*
 * Lists DCR production records, including Planning records. Planning records share the list but
 * are drawn in secondary colors, show only a planning marker and are kept out of multi-select
 * clicks and long clicks. onBindView builds the service line and picks colors and markers by
 * whether the record is a Planning. withClickable and withSelectOnLongClick replace FastAdapter's
 * click wiring: clicks on Planning rows are consumed in some cases, and the rest are routed by
 * choice mode to onItemPreClick, onItemClick, onItemPreLongClick and onItemLongClick.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.DcrProductionAttachment;
import br.com.selrelor.model.Planning;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.Unit;
import br.com.selrelor.model.User;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.ListItem;
import br.com.selrelor.widget.list.item.ProductionListItem;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductionListAdapter extends ListAdapter<ProductionListItem<DcrProduction>, DcrProduction> {

    public ProductionListAdapter(@NonNull Context context, @NonNull List<DcrProduction> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected ProductionListItem<DcrProduction> onCreateListItem(DcrProduction model) {
        return new ProductionListItem<>(this, model);
    }

    @Override
    public void onBindView(ProductionListItem<DcrProduction> item, DcrProduction model) {
        Service service = model.getService();
        if (service != null) {
            String serviceCode = service.getCode();
            // The code gets a trailing hyphen only when present. Code S01, description Paint, a
            // quantity that prints as 2.5 and unit m2 give "S01-Paint - 2.5m2". With no code it
            // reads "Paint - 2.5m2", and with no unit the unit part is empty.
            serviceCode = (serviceCode != null ? serviceCode + "-" : "");

            Unit unit = service.getUnit();
            String unitCode = (unit != null ? unit.getCode() : "");

            item.setServiceText(serviceCode + service.getDescription() + " - " + model.getQuantity() + unitCode);
        }

        Area area = model.getArea();
        if (area != null) item.setAreaText(area.getDescription());

        User lastChangeUser = model.getLastChangeUser();
        if (lastChangeUser != null) item.setUserText(lastChangeUser.getName());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Date lastChangeDate = model.getLastChangeDate();
        item.setDateText(dateFormat.format(lastChangeDate));
        item.setTimeText(timeFormat.format(lastChangeDate));

        // Area and service always share one color: primary text for production and secondary text
        // for Planning.
        int serviceTextColor;
        int areaTextColor;

        if (!(model instanceof Planning)) {
            serviceTextColor = ContextCompat.getColor(getContext(), R.color.text_primary);
            areaTextColor = serviceTextColor;

            // Photos show only when an attachment record has MODEL_ID equal to this record's UUID,
            // a lookup made on every bind.
            item.setPhotosVisible(DcrProductionAttachment.exists(DcrProductionAttachment.class,
                    "MODEL_ID = ?", model.getUuid()));
            item.setObservationsVisible(model.getObservation() != null);
            item.setPlanningVisible(false);
        } else {
            serviceTextColor = ContextCompat.getColor(getContext(), R.color.text_secondary);
            areaTextColor = serviceTextColor;

            // Planning rows hide the photo and observation markers whatever their data, and show
            // only the planning marker.
            item.setPhotosVisible(false);
            item.setObservationsVisible(false);
            item.setPlanningVisible(true);
        }

        item.setServiceTextColor(serviceTextColor);
        item.setAreaTextColor(areaTextColor);
    }

    @Override
    public FastAdapter<ProductionListItem<DcrProduction>> withClickable(boolean clickable) {
        if (clickable) {
            // A pre-click listener that returns true consumes the click before FastAdapter's own
            // selection handling.
            withOnPreClickListener(new OnClickListener<ProductionListItem<DcrProduction>>() {

                @Override
                public boolean onClick(@Nullable View v, @NonNull IAdapter<ProductionListItem<DcrProduction>> adapter,
                                       @NonNull ProductionListItem<DcrProduction> item, int position) {
                    // The click is consumed when multi-select is on and the row is a Planning, or
                    // when choice mode is 2 and the row is already selected. Otherwise choice mode
                    // 0 yields false and any other mode defers to onItemPreClick. For example, in
                    // choice mode 2 a second click on a selected row is swallowed before
                    // onItemPreClick runs.
                    return (isMultiSelectEnabled() && item.m instanceof Planning) ||
                            (getChoiceMode() == 2 && item.isSelected()) ||
                            (getChoiceMode() != 0 &&
                                onItemPreClick(adapter, item, v, item.m, position));
                }

            });
            withOnClickListener(new OnClickListener<ProductionListItem<DcrProduction>>() {

                @Override
                public boolean onClick(@Nullable View v, @NonNull IAdapter<ProductionListItem<DcrProduction>> adapter,
                                       @NonNull ProductionListItem<DcrProduction> item, int position) {
                    // In choice mode 0, clicks are left unhandled.
                    return (getChoiceMode() != 0) ?
                            onItemClick(adapter, item, v, item.m, position) : false;
                }

            });

            // Only the items present at this call are marked selectable.
            for (ListItem item : getAllItems()) item.withSelectable(true);
        } else {
            // Turning clicks off removes both listeners and makes every current item unselectable.
            withOnPreClickListener(null);
            withOnClickListener(null);

            for (ListItem item : getAllItems()) item.withSelectable(false);
        }
        return this;
    }

    @Override
    public FastAdapter<ProductionListItem<DcrProduction>> withSelectOnLongClick(boolean selectOnLongClick) {
        if (selectOnLongClick) {
            withOnPreLongClickListener(new OnLongClickListener<ProductionListItem<DcrProduction>>() {

                @Override
                public boolean onLongClick(@Nullable View v, @NonNull IAdapter<ProductionListItem<DcrProduction>> adapter,
                                           @NonNull ProductionListItem<DcrProduction> item, int position) {
                    // Planning entries swallow the long click
                    if (item.m instanceof Planning) return true;

                    // In choice mode 4, a long click first switches multi-select on if needed and
                    // then lets onItemPreLongClick decide. In other modes it returns false and the
                    // long click is not consumed.
                    if (getChoiceMode() == 4) {
                        if (!isMultiSelectEnabled()) setMultiSelectEnabled(true);

                        return onItemPreLongClick(adapter, item, v, item.m, position);
                    }
                    return false;
                }

            });
            // Choice mode 4 also handles the main long click through onItemLongClick.
            withOnLongClickListener(new OnLongClickListener<ProductionListItem<DcrProduction>>() {

                @Override
                public boolean onLongClick(@Nullable View v, @NonNull IAdapter<ProductionListItem<DcrProduction>> adapter,
                                           @NonNull ProductionListItem<DcrProduction> item, int position) {
                    return (getChoiceMode() == 4 ?
                            onItemLongClick(adapter, item, v, item.m, position) : false);
                }

            });
        } else {
            // Without select-on-long-click, both long-click listeners are removed.
            withOnPreLongClickListener(null);
            withOnLongClickListener(null);
        }
        // After the listeners are set, the flag is handed to the two-argument ListAdapter overload
        // with true as its second argument.
        return super.withSelectOnLongClick(selectOnLongClick, true);
    }

}

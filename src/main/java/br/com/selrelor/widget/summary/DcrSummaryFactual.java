/*
 * Compound view with two lists, workforce and equipment, stacked under a SwitchGroup that shows
 * one list and hides the other. Callers add rows with the add methods, set the total labels, and
 * clear a list back to its first child. Child views are found in onFinishInflate, which the
 * one-argument constructor calls itself because a view built in code is not inflated from XML.
 * Summary and SummaryItem hold description and count pairs with a total.
 */
package br.com.selrelor.widget.summary;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.SwitchGroup;

import java.util.List;

public class DcrSummaryFactual extends LinearLayout {

    private LinearLayout layoutWorkforce;

    private LinearLayout layoutEquipment;

    private TextView textViewWorkforceTotal;

    private TextView textViewEquipmentTotal;

    /**
     * Built from code, so onFinishInflate is invoked here to find the child views; without it
     * every field stays null and the public methods would throw NullPointerException.
     */
    public DcrSummaryFactual(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DcrSummaryFactual(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflates the layout with attachToRoot true so its children become this layout's own
     * children; if no inflater is returned the view stays empty.
     */
    public DcrSummaryFactual(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_dcr_summary_factual, this, true);
        }
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        SwitchGroup switchGroup = (SwitchGroup) findViewById(R.id.dcr_summary_factual_switch_group);
        layoutWorkforce = (LinearLayout) findViewById(R.id.dcr_summary_factual_layout_workforce);
        layoutEquipment = (LinearLayout) findViewById(R.id.dcr_summary_factual_layout_equipment);
        textViewWorkforceTotal = (TextView) findViewById(R.id.dcr_summary_factual_layout_workforce_textview_total);
        textViewEquipmentTotal = (TextView) findViewById(R.id.dcr_summary_factual_layout_equipment_textview_total);

        // The first tab is checked before the listener is attached, so this call cannot trigger it
        // and the starting visibility comes from the layout; the listener reacts only to later
        // changes.
        switchGroup.setChecked(0);
        switchGroup.setOnCheckedChangedListener(new SwitchGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@Nullable Checkable checkable, int index) {
                // Index 0 shows workforce and 1 shows equipment; other indices leave both as they
                // are. INVISIBLE keeps the hidden list's space, so the view does not change height
                // when switching.
                if (index == 0) {
                    layoutWorkforce.setVisibility(VISIBLE);
                    layoutEquipment.setVisibility(INVISIBLE);
                } else if (index == 1) {
                    layoutWorkforce.setVisibility(INVISIBLE);
                    layoutEquipment.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void addWorkforceItem(DcrSummaryFactualItem item) {
        layoutWorkforce.addView(item);
    }

    public void addEquipmentItem(DcrSummaryFactualItem item) {
        layoutEquipment.addView(item);
    }

    public void setWorkforceTotalText(String text) {
        textViewWorkforceTotal.setText(text);
    }

    public void setEquipmentTotalText(String text) {
        textViewEquipmentTotal.setText(text);
    }

    public void clearWorkforce() {
        // Removes children from index 1 to the end; with three children this is removeViews(1, 2),
        // leaving only the first child.
        layoutWorkforce.removeViews(1, layoutWorkforce.getChildCount() - 1); //keep the first child
    }

    public void clearEquipment() {
        layoutEquipment.removeViews(1, layoutEquipment.getChildCount() - 1); //keep the first child
    }

    /**
     * Same row as a production area, typed for use in the factual lists.
     */
    public static class DcrSummaryFactualItem extends DcrSummaryProductionItemArea {

        public DcrSummaryFactualItem(Context context) {
            super(context);
        }

        public DcrSummaryFactualItem(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public DcrSummaryFactualItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

    }

    /**
     * The list is stored by reference, so add changes the caller's list and needs one that accepts
     * additions; sum is fixed at construction and add does not update it.
     */
    public static class Summary {

        public final List<DcrSummaryFactual.SummaryItem> items;

        public final int sum;

        public Summary(List<DcrSummaryFactual.SummaryItem> items, int sum) {
            this.items = items;
            this.sum = sum;
        }

        public void add(DcrSummaryFactual.SummaryItem item) {
            items.add(item);
        }

    }

    /**
     * One description with its count.
     */
    public static class SummaryItem {

        public final String description;

        public final int sum;

        public SummaryItem(String description, int sum) {
            this.description = description;
            this.sum = sum;
        }

    }

}

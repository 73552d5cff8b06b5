/*
 * A summary row with a description and a code, where having a code decides how the description is
 * styled. setCodeText writes the code and then restyles the description through setHighlight,
 * using colours resolved from the item's context. Like the other setters, it needs a bound holder.
 */
package br.com.selrelor.widget.list.item;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class DcrSummaryTeamListItem<M> extends ListItem<DcrSummaryTeamListItem<M>, DcrSummaryTeamListItem.ViewHolder<M>, M> {

    public DcrSummaryTeamListItem(ListAdapter<DcrSummaryTeamListItem<M>, M> listAdapter, M m) {

        super(listAdapter, m);
    }

    @Override
    public int getType() {

        return R.id.dcr_summary_team_list_item;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.widget_dcr_summary_team_list_item;
    }

    public void setDescriptionText(String descriptionText) {

        holder.textViewDescription.setText(descriptionText);
    }

    /**
     * Records the last highlight state. It starts true, but the views are restyled only when
     * setCodeText runs.
     */
    private boolean highlight = true;

    public void setCodeText(String codeText) {

        holder.textViewCode.setText(codeText);

        // A non-null code, even an empty one, highlights the description and null dims it. For
        // example, "A1" gives the secondary colour in bold, while null gives the tertiary colour
        // in normal weight.
        setHighlight(codeText != null);
    }

    private void setHighlight(boolean value) {

        highlight = value;

        int color;
        int style;

        if (highlight) {

            color = ContextCompat.getColor(getContext(), R.color.text_secondary);
            style = Typeface.BOLD;

        } else {

            color = ContextCompat.getColor(getContext(), R.color.text_tertiary);
            style = Typeface.NORMAL;
        }

        holder.textViewDescription.setTextColor(color);
        // With a null typeface, Android picks its default typeface for the given style.
        holder.textViewDescription.setTypeface(null, style);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<DcrSummaryTeamListItem<M>, M> {

        TextView textViewDescription;

        TextView textViewCode;

        public ViewHolder(View view) {

            super(view);

            textViewDescription = (TextView) view.findViewById(R.id.dcr_summary_team_list_item_textview_description);
            textViewCode = (TextView) view.findViewById(R.id.dcr_summary_team_list_item_textview_code);
        }

        /**
         * Both texts are cleared, but the description's colour and style stay until the next
         * setCodeText call.
         */
        @Override
        public void unbindView(@NonNull DcrSummaryTeamListItem<M> item) {

            textViewDescription.setText(null);
            textViewCode.setText(null);
        }
    }
}

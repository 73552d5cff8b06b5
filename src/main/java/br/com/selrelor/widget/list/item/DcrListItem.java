/*
 * A list row that shows company, team, user, a date and time pair, a code with its status, and a
 * separate status label. Setters write straight into the holder captured by the last bindView, so
 * they work only after binding. unbindView clears the texts so a recycled row does not show stale
 * values.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.TextViewCode;
import br.com.selrelor.widget.TextViewDate;
import br.com.selrelor.widget.TextViewStatus;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class DcrListItem<M> extends ListItem<DcrListItem<M>, DcrListItem.ViewHolder<M>, M> {

    public DcrListItem(ListAdapter<DcrListItem<M>, M> listAdapter, M m) {

        super(listAdapter, m);
    }

    @Override
    public int getType() {

        // This id is the FastAdapter view type, so holders are recycled only between rows of this
        // class.
        return R.id.dcr_list_item;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.widget_dcr_list_item;
    }

    /**
     * Like every setter here, this needs a bound holder. The holder field is null before the first
     * bind.
     */
    public void setCompanyText(String companyText) {

        holder.textViewCompany.setText(companyText);
    }

    public void setTeamText(String teamText) {

        holder.textViewTeam.setText(teamText);
    }

    public void setUserText(String userText) {

        holder.textViewUser.setText(userText);
    }

    public void setDateText(String dateText) {

        holder.textViewDate.setDateText(dateText);
    }

    public void setTimeText(String timeText) {

        holder.textViewDate.setTimeText(timeText);
    }

    /**
     * The status goes to the code view, so the code text and its status are always set
     * together.
     */
    public void setCode(String text, int status) {

        holder.textViewCode.setText(text);
        holder.textViewCode.setStatus(status);
    }

    /**
     * One overload takes a string resource id and the other takes literal text. Both pass the
     * colour straight to the status view.
     */
    public void setStatus(int statusColor, @StringRes int statusText) {

        holder.textViewStatus.setStatus(statusColor, statusText);
    }

    public void setStatus(int statusColor, String statusText) {

        holder.textViewStatus.setStatus(statusColor, statusText);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {

        return new ViewHolder<>(view);
    }

    /**
     * Every child view is looked up once at construction, so the setters never search the tree.
     */
    protected static class ViewHolder<M> extends ListItem.ViewHolder<DcrListItem<M>, M> {

        TextView textViewCompany;
        TextView textViewTeam;
        TextView textViewUser;
        TextViewDate textViewDate;
        TextViewCode textViewCode;
        TextViewStatus textViewStatus;

        public ViewHolder(View view) {

            super(view);

            textViewCompany = (TextView) view.findViewById(R.id.dcr_list_item_textview_company);
            textViewTeam = (TextView) view.findViewById(R.id.dcr_list_item_textview_team);
            textViewUser = (TextView) view.findViewById(R.id.dcr_list_item_textview_user);
            textViewDate = (TextViewDate) view.findViewById(R.id.dcr_list_item_textview_date);
            textViewCode = (TextViewCode) view.findViewById(R.id.dcr_list_item_textview_code);
            textViewStatus = (TextViewStatus) view.findViewById(R.id.dcr_list_item_textview_status);
        }

        /**
         * Only texts are cleared. The code status and the status colour stay until the next
         * setCode or setStatus call.
         */
        @Override
        public void unbindView(@NonNull DcrListItem<M> item) {

            textViewCompany.setText(null);
            textViewTeam.setText(null);
            textViewUser.setText(null);

            textViewDate.setDateText(null);
            textViewDate.setTimeText(null);

            textViewCode.setText(null);

            textViewStatus.setText(null);
        }
    }
}

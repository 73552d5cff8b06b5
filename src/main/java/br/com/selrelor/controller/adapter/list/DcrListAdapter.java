/*
 * Binds DCR records into list rows showing company, team, last editor, last change date and time,
 * the record code marked as local or server, and a colored status. ListAdapter creates one
 * DcrListItem per record through onCreateListItem and fills it through onBindView.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.widget.TextViewCode;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.DcrListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DcrListAdapter extends ListAdapter<DcrListItem<Dcr>, Dcr> {

    public DcrListAdapter(@NonNull Context context, @NonNull List<Dcr> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected DcrListItem<Dcr> onCreateListItem(Dcr model) {
        return new DcrListItem<>(this, model);
    }

    @Override
    public void onBindView(DcrListItem<Dcr> item, Dcr model) {
        // Company, team and user are optional, and when one is null its setter is not called at
        // all.
        Company company = model.getCompany();
        if (company != null) item.setCompanyText(company.getDescription());

        Team team = model.getTeam();
        if (team != null) item.setTeamText(team.getDescription());

        User lastChangeUser = model.getLastChangeUser();
        if (lastChangeUser != null) item.setUserText(lastChangeUser.getName());

        // Formatters are built on each bind with the device locale. The date shows two-digit day
        // and month and a four-digit year, separated by slashes, and the time shows 24-hour hours
        // and minutes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Date lastChangeDate = model.getLastChangeDate();
        item.setDateText(dateFormat.format(lastChangeDate));
        item.setTimeText(timeFormat.format(lastChangeDate));

        // Local records get STATUS_LOCAL and all others get STATUS_SERVER.
        item.setCode(model.getCode(), model.isLocal() ? TextViewCode.Status.STATUS_LOCAL : TextViewCode.Status.STATUS_SERVER);

        Dcr.Status status = model.getStatus();
        // The status color is a string handed to Color.parseColor, so it must be in a form that
        // method accepts, such as #RRGGBB.
        if (status != null)
            item.setStatus(Color.parseColor(status.getColor()), status.getDescriptionResId());
    }

}

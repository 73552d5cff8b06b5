/*
 * Lists teams in a spinner for the DCR summary. Each team's description goes into a
 * DcrSummaryTeamListItem and is also returned as the text SpinnerListAdapter asks for.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.model.Team;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.DcrSummaryTeamListItem;

import java.util.List;

public class DcrSummaryTeamListAdapter extends SpinnerListAdapter<DcrSummaryTeamListItem<Team>, Team> {

    public DcrSummaryTeamListAdapter(@NonNull Context context, @NonNull List<Team> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected DcrSummaryTeamListItem<Team> onCreateListItem(Team model) {
        return new DcrSummaryTeamListItem<>(this, model);
    }

    @Override
    public void onBindView(DcrSummaryTeamListItem<Team> item, Team model) {
        String description = model.getDescription();

        // A null description leaves the item's text unset.
        if (description != null) item.setDescriptionText(description);
    }

    @Override
    public String getDescription(Team model) {
        return model.getDescription();
    }

}

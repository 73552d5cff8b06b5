/*
 * Binds DCR interference records into list rows showing start and end times, interference type,
 * last editor, last change date and time, and markers for attached photos and observations.
 * ListAdapter creates an InterferenceListItem per record and fills it through onBindView.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.DcrInterferenceAttachment;
import br.com.selrelor.model.Interference;
import br.com.selrelor.model.User;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.InterferenceListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InterferenceListAdapter extends ListAdapter<InterferenceListItem<DcrInterference>, DcrInterference> {

    public InterferenceListAdapter(@NonNull Context context, @NonNull List<DcrInterference> objects, int choiceMode) {
        super(context, objects, choiceMode);
    }

    @Override
    protected InterferenceListItem<DcrInterference> onCreateListItem(DcrInterference model) {
        return new InterferenceListItem<>(this, model);
    }

    @Override
    public void onBindView(InterferenceListItem<DcrInterference> item, DcrInterference model) {
        // Both formatters use the device locale. Start and end times show only hour and minute,
        // while the last change shows its date and time separately.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // A missing start or end time is passed explicitly as null, so these two fields are set on
        // every bind. Interference and user are instead skipped when absent.
        Date initialTime = model.getInitialTime();
        if (initialTime != null) item.setInitialTimeText(timeFormat.format(initialTime));
        else item.setInitialTimeText(null);

        Date finalTime = model.getFinalTime();
        if (finalTime != null) item.setFinalTimeText(timeFormat.format(finalTime));
        else item.setFinalTimeText(null);

        Interference interference = model.getInterference();
        if (interference != null) item.setInterferenceText(interference.getDescription());

        User lastChangeUser = model.getLastChangeUser();
        if (lastChangeUser != null) item.setUserText(lastChangeUser.getName());

        Date lastChangeDate = model.getLastChangeDate();
        item.setDateText(dateFormat.format(lastChangeDate));
        item.setTimeText(timeFormat.format(lastChangeDate));

        // Photos show when at least one DcrInterferenceAttachment record has MODEL_ID equal to
        // this record's UUID, and this lookup runs on every bind.
        item.setPhotosVisible(DcrInterferenceAttachment.exists(DcrInterferenceAttachment.class,
                "MODEL_ID = ?", model.getUuid()));
        // Any non-null observation counts, including an empty string.
        item.setObservationsVisible(model.getObservation() != null);
    }

}

/*
 * Fills each verification-service row with the service and area descriptions, the name of the user
 * who last changed it, and the last change date split into a day/month/year text and an
 * hours:minutes text. A missing service, area or user only skips its setter and leaves that text
 * as it was.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import br.com.selrelor.model.Area;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.User;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.SvfListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SvfListAdapter extends ListAdapter<SvfListItem<DcrVerificationService>, DcrVerificationService>
{
	public SvfListAdapter(@NonNull Context context, @NonNull List<DcrVerificationService> list, @LayoutRes int idAdapterLayout)
	{
		super(context, list, idAdapterLayout);
	}

	@Override
	protected SvfListItem<DcrVerificationService> onCreateListItem(DcrVerificationService dcrVerificationService)
	{
		return new SvfListItem<>(this, dcrVerificationService);
	}

	@Override
	public void onBindView(SvfListItem<DcrVerificationService> item, DcrVerificationService dcrVerificationService)
	{
		Service s = dcrVerificationService.getService();

		if (s != null)
			item.setServiceText(s.getDescription());

		Area a = dcrVerificationService.getArea();

		if (a != null)
			item.setAreaText(a.getDescription());

		User u = dcrVerificationService.getLastChangeUser();

		if (u != null)
			item.setUserText(u.getName());

		// Both patterns use the device default locale. Day and month are zero-padded to two
		// digits, the year has four digits, and the time uses the 24-hour clock.
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

		// The date is formatted with no null check, so every bound record needs a non-null last
		// change date.
		Date d = dcrVerificationService.getLastChangeDate();

		item.setDateText(sdf1.format(d));
		item.setTimeText(sdf2.format(d));
	}
}

/*
 * Binds each verification-service composition to a list row: the composition's description, a
 * three-choice radio selection derived from the stored answer code, and the observation text.
 * Items are created with this adapter in both of their first two constructor arguments, and the
 * adapter implements the item's OnEditedListener.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import br.com.selrelor.model.AdmVerificationAnswer;
import br.com.selrelor.model.DcrVerificationServiceComposition;
import br.com.selrelor.model.VerificationComposition;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.SvfCompositionListItem;

import java.util.List;

public class SvfCompositionListAdapter extends ListAdapter<SvfCompositionListItem<DcrVerificationServiceComposition>, DcrVerificationServiceComposition> implements SvfCompositionListItem.ViewHolder.OnEditedListener
{
	public SvfCompositionListAdapter(@NonNull Context context, @NonNull List<DcrVerificationServiceComposition> list, @LayoutRes int idAdapterLayout)
	{
		super(context, list, idAdapterLayout);
	}

	@Override
	protected SvfCompositionListItem<DcrVerificationServiceComposition> onCreateListItem(DcrVerificationServiceComposition dcrVerificationServiceComposition)
	{
		return new SvfCompositionListItem<>(this, this, dcrVerificationServiceComposition);
	}

	@Override
	public void onBindView(SvfCompositionListItem<DcrVerificationServiceComposition> item, DcrVerificationServiceComposition dcrVerificationServiceComposition)
	{
		VerificationComposition vc = dcrVerificationServiceComposition.getVerificationComposition();

		if (vc != null)
			item.setDescriptionText(vc.getDescription());

		// With no answer the radio group is not touched at all; with an answer it always receives
		// a value, possibly null.
		AdmVerificationAnswer a = dcrVerificationServiceComposition.getAnswer();

		if (a != null)
		{
			// Stays null when the answer code matches none of YES, NO or N_A, so the item is
			// handed null instead of a position.
			Integer checkedPosition = null;

			int code = a.getCode();

			// Fixed mapping to radio positions: YES is 0, NO is 1 and N_A is 2. For example, an
			// answer whose code equals NO's code selects position 1.
			if (code == VerificationComposition.Answer.YES.getCode())
				checkedPosition = 0;
			else if (code == VerificationComposition.Answer.NO.getCode())
				checkedPosition = 1;
			else if (code == VerificationComposition.Answer.N_A.getCode())
				checkedPosition = 2;

			item.setRadioGroupCheckedPosition(checkedPosition);
		}

		// Set even when the observation is null, unlike the description and answer above.
		item.setObservationText(dcrVerificationServiceComposition.getObservation());
	}

	@Override
	public void onEdited()
	{

	}
}

/*
 * Builds one page per service in the summary map. Each key holds a service uuid with its total
 * quantity, and its value list holds area uuids with their quantities. A page shows the service
 * description, code and total with the unit code appended, one row per area found by uuid, and a
 * no-area row for any remaining quantity. Image paths come from directories keyed by the same
 * service uuid, and pages follow the map's insertion order.
 */
package br.com.selrelor.controller.adapter.pager.base;

import android.content.Context;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.Unit;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.widget.summary.DcrSummaryProduction;
import br.com.selrelor.widget.summary.DcrSummaryProductionItem;
import br.com.selrelor.widget.summary.DcrSummaryProductionItemArea;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DcrSummaryProductionPagerAdapter extends ViewPagerAdapter
{
	/**
	 * Key is the service summary; the value lists the area summaries for that service.
	 */
	private LinkedHashMap<DcrSummaryProduction.Summary, List<DcrSummaryProduction.Summary>> summary;
	/**
	 * Image paths keyed by service uuid.
	 */
	private HashMap<String, List<String>> directories;

	public DcrSummaryProductionPagerAdapter(Context context, LinkedHashMap<DcrSummaryProduction.Summary, List<DcrSummaryProduction.Summary>> summary, HashMap<String, List<String>> directories)
	{
		super(context);

		this.summary = summary;
		this.directories = directories;
	}

	@Override
	public View getViewInstance(int position)
	{
		if (this.summary != null)
		{
			// The page position indexes into the key order, so it must stay below getCount().
			// Pages are empty views when summary is null or the service uuid is not found.
			DcrSummaryProduction.Summary s = (DcrSummaryProduction.Summary) this.summary.keySet().toArray()[position];
			Service serviceFound = Model.findByUuid(Service.class, s.uuid);

			if (serviceFound != null)
			{
				Unit u = serviceFound.getUnit();

				// When the service has no unit, quantities show as bare numbers. Otherwise the
				// float is concatenated with no separator, so 12.5f with the code "kg" reads
				// "12.5kg".
				String code = "";

				if (u != null)
					code = u.getCode();

				DcrSummaryProductionItem item = new DcrSummaryProductionItem(this.getContext());
				item.setServiceText(serviceFound.getDescription());
				item.setServiceCodeText(serviceFound.getCode());
				item.setTotalText(s.sum + code);

				// Quantity of the service not yet assigned to any area
				float productionControl = s.sum;

				// Areas whose uuid is not found are neither drawn nor subtracted, so their
				// quantity falls into the no-area row. For example, with a total of 10 and found
				// areas of 4 and 3, a no-area row of 3.0 is added.
				for (DcrSummaryProduction.Summary s2 : this.summary.get(s))
				{
					Area areaFound = Model.findByUuid(Area.class, s2.uuid);

					if (areaFound != null)
					{
						DcrSummaryProductionItemArea area = new DcrSummaryProductionItemArea(this.getContext());
						area.setDescriptionText(areaFound.description);
						area.setQuantityText(s2.sum + code);

						productionControl -= s2.sum;

						item.addArea(area);
					}
				}

				// Only a positive remainder adds a row, so nothing is added when the areas sum to
				// the total or more.
				if (productionControl > 0)
				{
					DcrSummaryProductionItemArea area = new DcrSummaryProductionItemArea(this.getContext());
					area.setDescriptionText(this.getContext().getResources().getString(R.string.dcr_summary_production_item_area_no_area));
					area.setQuantityText(productionControl + code);

					item.addArea(area);
				}

				// directories is dereferenced here, so it must be non-null whenever a service is
				// found.
				List<String> images = this.directories.get(s.uuid);

				if (images != null && !images.isEmpty())
					item.setImagesList(images);

				return item;
			}
		}

		// A blank view keeps the page slot filled when nothing could be built for it.
		return new View(this.getContext());
	}

	@Override
	public int getCount()
	{
		return this.summary.size();
	}
}

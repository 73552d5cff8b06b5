/*
 * Spinner adapter for weather condition choices. Each AdmWeatherCondition code is looked up with
 * DcrWeather.Condition.findMatch, and the match supplies a string resource for the description and
 * a drawable resource for the icon. Binding, the public getDescription and getDrawableStart
 * overrides and the text filter all repeat that lookup. An unmatched code, or a condition without
 * a resource id, yields null and leaves the row's text or icon unset.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import br.com.selrelor.model.AdmWeatherCondition;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.util.ListAdapterFilterHelper;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.WeatherConditionListItem;

import java.util.List;

public class WeatherConditionListAdapter extends SpinnerListAdapter<WeatherConditionListItem<AdmWeatherCondition>, AdmWeatherCondition>
{
	public WeatherConditionListAdapter(@NonNull Context context, @NonNull List<AdmWeatherCondition> list, @LayoutRes int idAdapterLayout)
	{
		super(context, list, idAdapterLayout);
	}

	@Override
	protected WeatherConditionListItem<AdmWeatherCondition> onCreateListItem(AdmWeatherCondition admWeatherCondition)
	{
		return new WeatherConditionListItem<>(this, admWeatherCondition);
	}

	@Override
	public void onBindView(WeatherConditionListItem<AdmWeatherCondition> item, AdmWeatherCondition admWeatherCondition)
	{
		DcrWeather.Condition condition = DcrWeather.Condition.findMatch(admWeatherCondition.getCode());

		if (condition != null)
		{
			// Binding reuses the private helpers with the already resolved condition instead of
			// repeating the lookup.
			String description = this.getDescription(condition);

			if (description != null)
				item.setDescriptionText(description);

			Drawable drawableStart = this.getDrawableStart(condition);

			if (drawableStart != null)
				item.setIconDrawable(drawableStart);
		}
	}

	/**
	 * Resolves the condition from the code and delegates to the private overload, so an unknown
	 * code returns null.
	 */
	@Override
	public String getDescription(AdmWeatherCondition admWeatherCondition)
	{
		DcrWeather.Condition condition = DcrWeather.Condition.findMatch(admWeatherCondition.getCode());

		return this.getDescription(condition);
	}

	/**
	 * Returns the localized string for the condition's description resource, or null when either
	 * the condition or its resource id is null.
	 */
	private String getDescription(DcrWeather.Condition condition)
	{
		if (condition != null)
		{
			Integer descriptionResId = condition.getDescriptionResId();

			if (descriptionResId != null)
				return this.getContext().getString(descriptionResId);
		}

		return null;
	}

	@Override
	public Drawable getDrawableStart(AdmWeatherCondition admWeatherCondition)
	{
		DcrWeather.Condition condition = DcrWeather.Condition.findMatch(admWeatherCondition.getCode());

		return this.getDrawableStart(condition);
	}

	/**
	 * Loads the icon through ContextCompat, returning null when the condition or its icon resource
	 * id is absent.
	 */
	private Drawable getDrawableStart(DcrWeather.Condition condition)
	{
		if (condition != null)
		{
			Integer iconResId = condition.getIconResId();

			if (iconResId != null)
				return ContextCompat.getDrawable(getContext(), iconResId);
		}

		return null;
	}

	/**
	 * Matching uses only the localized description of the item's m field, so conditions without a
	 * description resource are filtered with a null entry.
	 */
	@Override
	public boolean filter(@NonNull WeatherConditionListItem<AdmWeatherCondition> item, @Nullable CharSequence constraint)
	{
		String description = this.getDescription(item.m);

		// String.valueOf turns a null constraint into the text "null" before it reaches the
		// helper.
		return ListAdapterFilterHelper.filter(new String[] { description }, String.valueOf(constraint), " ");
	}
}

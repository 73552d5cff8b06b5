/*
 * Base PagerAdapter that gets each page from getViewInstance, adds it to the container, caches it
 * by position and then notifies an optional listener. A running count of instantiations is passed
 * to onDone, which by default calls the listener's onDone after every instantiation.
 */
package br.com.selrelor.controller.adapter.pager.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import br.com.selrelor.widget.Tab;

import java.util.List;

public abstract class ViewPagerAdapter extends PagerAdapter
{
	/**
	 * Incremented on each instantiateItem and never decremented or reset.
	 */
	private int count = 0;
	private Context context;
	/**
	 * destroyItem only removes the view from the container and never removes it from this map. As
	 * a result, the default getCount is the number of distinct positions instantiated so far.
	 */
	private SparseArray<View> views;
	private ViewPagerAdapterListener listener;

	public ViewPagerAdapter(Context context)
	{
		this.context = context;
		this.views = new SparseArray<>();
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position)
	{
		View view = this.getViewInstance(position);

		container.addView(view);

		this.views.put(position, view);

		// Called after caching, so getView(position) already returns this view inside the
		// callback.
		onViewInstantiated(view, position);

		this.onDone(++this.count);

		return view;
	}

	protected void onViewInstantiated(View view, int position)
	{
		if (this.listener != null)
			this.listener.onViewInstantiated(view, position);
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view)
	{
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		// The page's view itself is the key returned from instantiateItem, so an identity
		// comparison is enough.
		return view == object;
	}

	public View getView(int position)
	{
		return this.views.get(position);
	}

	public Context getContext()
	{
		return this.context;
	}

	@Override
	public int getCount()
	{
		return this.views.size();
	}

	public void setViewPagerAdapterListener(ViewPagerAdapterListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Must return a view for every position below getCount(), because the result is added to the
	 * container directly.
	 */
	public abstract View getViewInstance(int position);

	/**
	 * The count argument is ignored here and is left for overriding subclasses to use.
	 */
	protected void onDone(int count)
	{
		if (this.listener != null)
			this.listener.onDone();
	}

	public List<Tab> getTabs()
	{
		return null;
	}

	public interface ViewPagerAdapterListener
	{
		void onViewInstantiated(View view, int position);

		void onDone();
	}
}

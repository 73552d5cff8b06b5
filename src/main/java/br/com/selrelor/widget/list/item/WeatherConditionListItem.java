/*
 * Shows a weather condition as an icon and a description. The base ListItem takes the adapter and
 * element and inflates the layout for this type id. createViewHolder supplies a holder with the
 * icon and text views, which the two setters fill.
 */
package br.com.selrelor.widget.list.item;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class WeatherConditionListItem<M> extends ListItem<WeatherConditionListItem<M>, WeatherConditionListItem.ViewHolder<M>, M> {
    public WeatherConditionListItem(ListAdapter<WeatherConditionListItem<M>, M> adapter, M element) {
        super(adapter, element);
    }

    @Override
    public int getType() {
        return R.id.weather_condition_list_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_weather_condition_list_item;
    }

    public void setIconDrawable(Drawable drawable) {
        // A null drawable leaves the icon empty.
        holder.imageViewIcon.setImageDrawable(drawable);
    }

    public void setDescriptionText(String text) {
        holder.textViewDescription.setText(text);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<WeatherConditionListItem<M>, M> {
        ImageView imageViewIcon;
        TextView textViewDescription;

        public ViewHolder(View view) {
            // Both views are looked up once so the setters can write to the fields directly.
            super(view);

            imageViewIcon = (ImageView) view.findViewById(R.id.weather_condition_list_item_imageview_icon);
            textViewDescription = (TextView) view.findViewById(R.id.weather_condition_list_item_textview_description);
        }

        @Override
        public void unbindView(@NonNull WeatherConditionListItem<M> item) {
            // Clearing the drawable as well as the text means the holder no longer holds the last
            // element's image.
            imageViewIcon.setImageDrawable(null);
            textViewDescription.setText(null);
        }
    }
}

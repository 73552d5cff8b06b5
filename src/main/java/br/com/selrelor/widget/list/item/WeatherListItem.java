/*
 * Binds one weather row of a list by writing each setter's value straight into views cached by its
 * ViewHolder, which ListItem obtains through createViewHolder, so every setter expects a holder to
 * be attached already. getType and getLayoutRes give the adapter the view type and the layout to
 * inflate. The three visibility setters also record a flag, and after each change the parameters
 * row is shown only while at least one flag is on. ViewHolder looks up each child view once in its
 * constructor and clears images and texts in unbindView so a recycled row does not keep the
 * previous data.
 */
package br.com.selrelor.widget.list.item;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class WeatherListItem<M> extends ListItem<WeatherListItem<M>, WeatherListItem.ViewHolder<M>, M> {

    /**
     * These three flags keep the last value passed to each visibility setter; they start false, so
     * until a setter runs updatedParametersVisibility treats every parameter as hidden.
     */
    private boolean temperatureVisible;

    private boolean humidityVisible;

    private boolean precipitationVisible;

    public WeatherListItem(ListAdapter<WeatherListItem<M>, M> adapter, M model) {
        super(adapter, model);
    }

    /**
     * View type reported to the adapter; an id resource is used as the value.
     */
    public int getType() {
        return R.id.weather_list_item;
    }

    public int getLayoutRes() {
        return R.layout.widget_weather_list_item;
    }

    public void setInitialTimeText(String text) {
        holder.textViewInitialTime.setText(text);
    }

    public void setFinalTimeText(String text) {
        holder.textViewFinalTime.setText(text);
    }

    public void setConditionText(String text) {
        holder.textViewCondition.setText(text);
    }

    public void setTemperatureText(String text) {
        holder.textViewTemperature.setText(text);
    }

    public void setHumidityText(String text) {
        holder.textViewHumidity.setText(text);
    }

    public void setPrecipitationText(String text) {
        holder.textViewPrecipitation.setText(text);
    }

    public void setConditionDrawable(Drawable drawable) {
        holder.imageViewCondition.setImageDrawable(drawable);
    }

    /**
     * The flag is stored before the views change because setParameterVisible ends by reading all
     * three flags; storing it afterwards would judge the parameters row with the old value.
     */
    public void setTemperatureVisible(boolean temperatureVisible) {
        this.temperatureVisible = temperatureVisible;
        setParameterVisible(holder.imageViewTemperature, holder.textViewTemperature, this.temperatureVisible);
    }

    public void setHumidityVisible(boolean humidityVisible) {
        this.humidityVisible = humidityVisible;
        setParameterVisible(holder.imageViewHumidity, holder.textViewHumidity, this.humidityVisible);
    }

    public void setPrecipitationVisible(boolean precipitationVisible) {
        this.precipitationVisible = precipitationVisible;
        setParameterVisible(holder.imageViewPrecipitation, holder.textViewPrecipitation, this.precipitationVisible);
    }

    /**
     * Shows or collapses an icon and its text together, then re-evaluates the parent row. GONE
     * removes the pair from layout, so the remaining parameters close up instead of leaving a gap.
     */
    private void setParameterVisible(ImageView imageView, TextView textView, boolean visible) {
        if (visible) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        updatedParametersVisibility();
    }

    /**
     * Example: temperature true, humidity and precipitation false keeps the row VISIBLE; turning
     * temperature off then makes all three false and the whole row collapses with GONE.
     */
    private void updatedParametersVisibility() {
        if (temperatureVisible || humidityVisible || precipitationVisible) {
            holder.layoutParameters.setVisibility(View.VISIBLE);
        } else {
            holder.layoutParameters.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies the holder for the view passed in, so the setters above can reach its cached child
     * views.
     */
    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    /**
     * Cached child views of one row, so setters avoid repeated findViewById lookups.
     */
    protected static class ViewHolder<M> extends ListItem.ViewHolder<WeatherListItem<M>, M> {

        ImageView imageViewCondition;
        ImageView imageViewTemperature;
        ImageView imageViewHumidity;
        ImageView imageViewPrecipitation;
        TextView textViewInitialTime;
        TextView textViewFinalTime;
        TextView textViewCondition;
        TextView textViewTemperature;
        TextView textViewHumidity;
        TextView textViewPrecipitation;
        LinearLayout layoutParameters;

        /**
         * Each cast expects the inflated layout to hold a view of that type under that id; a view
         * of another type throws ClassCastException.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageViewCondition = (ImageView) itemView.findViewById(R.id.weather_list_item_imageview_condition);
            imageViewTemperature = (ImageView) itemView.findViewById(R.id.weather_list_item_imageview_temperature);
            imageViewHumidity = (ImageView) itemView.findViewById(R.id.weather_list_item_imageview_humidity);
            imageViewPrecipitation = (ImageView) itemView.findViewById(R.id.weather_list_item_imageview_precipitation);
            textViewInitialTime = (TextView) itemView.findViewById(R.id.weather_list_item_textview_initial_time);
            textViewFinalTime = (TextView) itemView.findViewById(R.id.weather_list_item_textview_final_time);
            textViewCondition = (TextView) itemView.findViewById(R.id.weather_list_item_textview_condition);
            textViewTemperature = (TextView) itemView.findViewById(R.id.weather_list_item_textview_temperature);
            textViewHumidity = (TextView) itemView.findViewById(R.id.weather_list_item_textview_humidity);
            textViewPrecipitation = (TextView) itemView.findViewById(R.id.weather_list_item_textview_precipitation);
            layoutParameters = (LinearLayout) itemView.findViewById(R.id.weather_list_item_layout_parameters);
        }

        /**
         * Clears the icons and the time, condition, temperature and humidity texts when the row is
         * unbound; visibility states are left as they were until the next bind sets them.
         */
        public void unbindView(@NonNull WeatherListItem<M> item) {
            imageViewCondition.setImageDrawable(null);
            imageViewTemperature.setImageDrawable(null);
            imageViewHumidity.setImageDrawable(null);
            imageViewPrecipitation.setImageDrawable(null);
            textViewInitialTime.setText(null);
            textViewFinalTime.setText(null);
            textViewCondition.setText(null);
            textViewTemperature.setText(null);
            textViewHumidity.setText(null);
        }

    }

}

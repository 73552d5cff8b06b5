/*
 * Binds one employee row by pushing the picture, name, code, function and hours into views cached
 * by its ViewHolder, which ListItem obtains through createViewHolder. The two hours labels hide
 * themselves when given null or empty text, and separate boolean setters can change that
 * afterwards, so whichever call runs last decides the visibility. unbindView clears the texts when
 * the row is recycled.
 */
package br.com.selrelor.widget.list.item;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class WorkforceEmployeeListItem<M> extends ListItem<WorkforceEmployeeListItem<M>, WorkforceEmployeeListItem.ViewHolder<M>, M> {

    public WorkforceEmployeeListItem(ListAdapter<WorkforceEmployeeListItem<M>, M> adapter, M model) {
        super(adapter, model);
    }

    public int getType() {
        return R.id.workforce_employee_list_item;
    }

    public int getLayoutRes() {
        return R.layout.widget_workforce_employee_list_item;
    }

    public void setPictureDrawable(Drawable drawable) {
        holder.imageViewPicture.setImageDrawable(drawable);
    }

    public void setNameText(String text) {
        holder.textViewName.setText(text);
    }

    public void setCodeText(String text) {
        holder.textViewCode.setText(text);
    }

    public void setFunctionText(String text) {
        holder.textViewFunction.setText(text);
    }

    /**
     * Collapses the label when there is nothing to show: null or an empty string gives GONE, any
     * other text, even only spaces, gives VISIBLE.
     */
    public void setHoursWorkedText(String text) {
        holder.textViewHoursWorked.setText(text);
        holder.textViewHoursWorked.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setHoursLeftText(String text) {
        holder.textViewHoursLeft.setText(text);
        holder.textViewHoursLeft.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides the visibility chosen by setHoursWorkedText; calling setHoursWorkedText again
     * afterwards recomputes it from the text.
     */
    public void setHoursWorkedVisible(boolean visible) {
        holder.textViewHoursWorked.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHoursLeftVisible(boolean visible) {
        holder.textViewHoursLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a color resource id, not a color value; it is resolved against the item's context at
     * call time.
     */
    public void setHoursWorkedTextColor(@ColorRes int colorRes) {
        holder.textViewHoursWorked.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view);
    }

    /**
     * Cached child views of one employee row.
     */
    protected static class ViewHolder<M> extends ListItem.ViewHolder<WorkforceEmployeeListItem<M>, M> {

        ImageView imageViewPicture;

        TextView textViewName;

        TextView textViewCode;

        TextView textViewFunction;

        TextView textViewHoursWorked;

        TextView textViewHoursLeft;

        public ViewHolder(View view) {
            super(view);
            imageViewPicture = (ImageView) view.findViewById(R.id.workforce_employee_list_item_imageview_picture);
            textViewName = (TextView) view.findViewById(R.id.workforce_employee_list_item_textview_name);
            textViewCode = (TextView) view.findViewById(R.id.workforce_employee_list_item_textview_code);
            textViewFunction = (TextView) view.findViewById(R.id.workforce_employee_list_item_textview_function);
            textViewHoursWorked = (TextView) view.findViewById(R.id.workforce_employee_list_item_textview_hours_worked);
            textViewHoursLeft = (TextView) view.findViewById(R.id.workforce_employee_list_item_textview_hours_left);
        }

        /**
         * Clears only the texts; the picture, the hours visibility and the hours text color stay
         * until the next bind sets them.
         */
        @Override
        public void unbindView(@NonNull WorkforceEmployeeListItem<M> item) {
            textViewName.setText(null);
            textViewCode.setText(null);
            textViewFunction.setText(null);
            textViewHoursWorked.setText(null);
            textViewHoursLeft.setText(null);
        }

    }

}

/*
 * A row for an entry with an interference text, a user, a date and time, optional photo and
 * observation icons, and an initial and final time pair. A missing time is replaced by a
 * placeholder hidden behind its own warning icon. When both are missing, the whole time layout is
 * swapped for one warning icon. Two flags remember which time was last missing, so the order of
 * the two time setter calls decides when that combined warning appears.
 */
package br.com.selrelor.widget.list.item;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.TextViewDate;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class InterferenceListItem<M> extends ListItem<InterferenceListItem<M>, InterferenceListItem.ViewHolder<M>, M> {

    public InterferenceListItem(ListAdapter<InterferenceListItem<M>, M> listAdapter, M m) {

        super(listAdapter, m);
    }

    @Override
    public int getType() {

        return R.id.interference_list_item;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.widget_interference_list_item;
    }

    /**
     * These flags record whether the last call for each time got null, and each time setter reads
     * the other's flag. They live on the item, not on the recycled holder.
     */
    private boolean initialTimeWarning = false;
    private boolean finalTimeWarning = false;

    @SuppressLint("SetTextI18n")
    public void setInitialTimeText(String timeText) {

        if (timeText == null) {

            // INVISIBLE keeps the text view's space, sized by the placeholder text, while the
            // small warning icon is shown.
            holder.textViewInitialTime.setText("00:00");
            holder.textViewInitialTime.setVisibility(View.INVISIBLE);
            holder.imageViewInitialTimeWarning.setVisibility(View.VISIBLE);
            initialTimeWarning = true;

            // The combined warning appears only once both times are null. If initial is set to
            // null and then final to null, the first call only sets its flag, and the second call
            // sees initialTimeWarning and hides the time layout.
            if (finalTimeWarning) {

                setWarningVisible(true);
            }

        } else {

            holder.textViewInitialTime.setText(timeText);
            holder.textViewInitialTime.setVisibility(View.VISIBLE);
            holder.imageViewInitialTimeWarning.setVisibility(View.INVISIBLE);
            initialTimeWarning = false;

            // Any non-null time brings the time layout back even if the other time is still
            // missing. Setting final to null, then initial to null, then initial to "08:00" leaves
            // the final warning icon showing inside a visible layout.
            setWarningVisible(false);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setFinalTimeText(String timeText) {

        if (timeText == null) {

            holder.textViewFinalTime.setText("00:00");
            holder.textViewFinalTime.setVisibility(View.INVISIBLE);
            holder.imageViewFinalTimeWarning.setVisibility(View.VISIBLE);
            finalTimeWarning = true;

            if (initialTimeWarning) {

                setWarningVisible(true);
            }

        } else {

            holder.textViewFinalTime.setText(timeText);
            holder.textViewFinalTime.setVisibility(View.VISIBLE);
            holder.imageViewFinalTimeWarning.setVisibility(View.INVISIBLE);
            finalTimeWarning = false;

            setWarningVisible(false);
        }
    }

    /**
     * Swaps the whole time layout with the single warning icon. Both sides use INVISIBLE, so
     * neither gives up its space.
     */
    private void setWarningVisible(boolean visible) {

        if (visible) {

            holder.layoutTime.setVisibility(View.INVISIBLE);
            holder.imageViewWarning.setVisibility(View.VISIBLE);

        } else {

            holder.layoutTime.setVisibility(View.VISIBLE);
            holder.imageViewWarning.setVisibility(View.INVISIBLE);
        }
    }

    public void setInterferenceText(String interferenceText) {

        holder.textViewInterference.setText(interferenceText);
    }

    public void setUserText(String userText) {

        holder.textViewUser.setText(userText);
    }

    public void setDateText(String dateText) {

        holder.textViewDate.setDateText(dateText);
    }

    public void setTimeText(String timeText) {

        holder.textViewDate.setTimeText(timeText);
    }

    public void setPhotosVisible(boolean visible) {

        // GONE removes the icon's space when it is hidden.
        holder.imageViewPhotos.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setObservationsVisible(boolean visible) {

        holder.imageViewObservations.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {

        return new ViewHolder<>(view);
    }

    protected static class ViewHolder<M> extends ListItem.ViewHolder<InterferenceListItem<M>, M> {

        LinearLayout layoutTime;

        TextView textViewInitialTime;
        TextView textViewFinalTime;

        TextView textViewInterference;

        TextView textViewUser;
        TextViewDate textViewDate;

        ImageView imageViewPhotos;
        ImageView imageViewObservations;

        ImageView imageViewWarning;
        ImageView imageViewInitialTimeWarning;
        ImageView imageViewFinalTimeWarning;

        public ViewHolder(View view) {

            super(view);

            layoutTime = (LinearLayout) view.findViewById(R.id.interference_list_item_layout_time);

            textViewInitialTime = (TextView) view.findViewById(R.id.interference_list_item_textview_initial_time);
            textViewFinalTime = (TextView) view.findViewById(R.id.interference_list_item_textview_final_time);

            textViewInterference = (TextView) view.findViewById(R.id.interference_list_item_textview_interference);

            textViewUser = (TextView) view.findViewById(R.id.interference_list_item_textview_user);
            textViewDate = (TextViewDate) view.findViewById(R.id.interference_list_item_textview_date);

            imageViewPhotos = (ImageView) view.findViewById(R.id.interference_list_item_imageview_photos);
            imageViewObservations = (ImageView) view.findViewById(R.id.interference_list_item_imageview_observations);

            imageViewWarning = (ImageView) view.findViewById(R.id.interference_list_item_imageview_warning);
            imageViewInitialTimeWarning = (ImageView) view.findViewById(R.id.interference_list_item_imageview_initial_time_warning);
            imageViewFinalTimeWarning = (ImageView) view.findViewById(R.id.interference_list_item_imageview_final_time_warning);
        }

        /**
         * Only texts are reset. The warning icons, the time layout's visibility and the item's two
         * flags stay as they were until the time setters run again.
         */
        @Override
        public void unbindView(@NonNull InterferenceListItem<M> item) {

            textViewInitialTime.setText(null);
            textViewFinalTime.setText(null);

            textViewInterference.setText(null);

            textViewUser.setText(null);
            textViewDate.setDateText(null);
            textViewDate.setTimeText(null);
        }
    }
}

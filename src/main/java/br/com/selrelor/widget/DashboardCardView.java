/*
 * List item for a dashboard card: a header with title and open button, a progress bar, and a frame
 * holding the content view supplied by a DashboardAdapter. showProgress cross-fades between the
 * content and the progress bar, and the fade-in listener sets the final visibility of both. The
 * ViewHolder finds the card's views, adds long-press vibration and a larger touch area for the
 * open button, and attaches and detaches the content view. The setters act on the holder, so they
 * need one to be bound.
 */
package br.com.selrelor.widget;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.ExtendTouchableAreaRunnable;
import br.com.selrelor.util.VibratorUtils;
import br.com.selrelor.util.ViewUtils;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

public class DashboardCardView extends ListItem<DashboardCardView, DashboardCardView.ViewHolder, DashboardAdapter> {

    /**
     * Last requested state, read when the fade-in ends to decide which view stays visible.
     */
    private boolean showProgress = false;

    /**
     * Each animation instance is shared between the content and the progress bar, and showProgress
     * swaps their roles. Both get the same short duration, so they end together.
     */
    private final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    public DashboardCardView(ListAdapter<DashboardCardView, DashboardAdapter> listAdapter, DashboardAdapter data) {
        super(listAdapter, data);

        int duration = getContext().getResources().getInteger(R.integer.animation_duration_short);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(duration);

        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(duration);

        // An AlphaAnimation without fill-after leaves the view fully opaque when it ends, so the
        // faded-out view would reappear. Setting visibilities here hides it: if progress was
        // requested, the content ends INVISIBLE and the bar VISIBLE, otherwise the reverse.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (showProgress) {
                    holder.contentView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    public int getType() {
        return R.id.dashboard_card_view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_dashboard_card_view;
    }

    public void setContainerVisibility(int visibility) {
        holder.layoutContainer.setVisibility(visibility);
    }

    public void setHeaderVisibility(int visibility) {
        holder.layoutHeader.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        holder.textViewHeaderTitle.setVisibility(visibility);
    }

    public void setOpenVisibility(int visibility) {
        holder.imageViewHeaderOpen.setVisibility(visibility);
    }

    public void setProgresBarVisibility(int visibility) {
        holder.progressBar.setVisibility(visibility);
    }

    public void showProgress(boolean show) {
        showProgress = show;
        if (show) {
            holder.contentView.startAnimation(fadeOut);
            holder.progressBar.startAnimation(fadeIn);
        } else {
            holder.contentView.startAnimation(fadeIn);
            holder.progressBar.startAnimation(fadeOut);
        }
    }

    public void setTitle(String title) {
        holder.textViewHeaderTitle.setText(title);
    }

    public View getContentView() {
        return holder.contentView;
    }

    public void setContentView(View contentView) {
        holder.setContentView(contentView);
    }

    public void setOnOpenListener(View.OnClickListener listener) {
        holder.imageViewHeaderOpen.setOnClickListener(listener);
    }

    @Override
    protected ViewHolder createViewHolder(@NonNull View view) {
        return new DashboardCardView.ViewHolder(view);
    }

    protected static class ViewHolder extends ListItem.ViewHolder<DashboardCardView, DashboardAdapter> {

        /**
         * layoutContent is the frame hosting contentView. contentView is the currently attached
         * adapter view, or null.
         */
        FrameLayout layoutContent;
        LinearLayout layoutContainer;
        TextView textViewHeaderTitle;
        ImageView imageViewHeaderOpen;
        ProgressBar progressBar;

        View contentView;
        LinearLayout layoutHeader;

        public ViewHolder(View view) {
            super(view);

            layoutContainer = (LinearLayout) view.findViewById(R.id.dashboard_card_view_container);
            layoutHeader = (LinearLayout) view.findViewById(R.id.dashboard_card_view_header);
            layoutContent = (FrameLayout) view.findViewById(R.id.dashboard_card_view_content);
            textViewHeaderTitle = (TextView) view.findViewById(R.id.dashboard_card_view_header_title);
            imageViewHeaderOpen = (ImageView) view.findViewById(R.id.dashboard_card_view_header_open);
            progressBar = (ProgressBar) view.findViewById(R.id.dashboard_card_view_progress);

            // Returning true marks the long press as handled.
            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Vibra o device quando um item da lista é pressionado
                    VibratorUtils.vibrate(view.getContext());
                    return true;
                }
            };

            layoutHeader.setOnLongClickListener(onLongClickListener);
            imageViewHeaderOpen.setOnLongClickListener(onLongClickListener);

            // Estende a área touchable da imagem
            int size = (int)(view.getContext().getResources().getDimension(R.dimen.view_size_xxlarge));

            // The size is the view_size_xxlarge dimension truncated to whole pixels, applied to
            // the open button within the container.
            ViewUtils.extendTouchableArea(layoutContainer, new ExtendTouchableAreaRunnable.ViewArea(imageViewHeaderOpen, size));
        }

        /**
         * Detaches the previous content before storing the new one. Passing null only clears the
         * frame.
         */
        public void setContentView(View contentView) {
            removeContentView();
            this.contentView = contentView;
            if (this.contentView != null) {
                layoutContent.addView(this.contentView);
            }
        }

        public void removeContentView() {
            if (contentView != null) {
                layoutContent.removeView(contentView);
            }
        }

        @Override
        public void unbindView(@NonNull DashboardCardView item) {
            // A view can have only one parent. Removing the adapter's cached view on unbind lets
            // it be added to another card later.
            removeContentView();
        }

    }
}

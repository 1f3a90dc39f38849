/*
 * Shows a row of filter thumbnails, tracking one selected position and whether paid filters are
 * unlocked. Binding sizes each thumbnail by selection, shows a pro badge on locked filters and
 * attaches a click handler. Tapping the filter that is already selected counts taps and reports a
 * reselection. Tapping a locked filter opens the payment screen. Otherwise the selection moves,
 * the old and new rows are rebound and the listener receives onFilterSelected.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.entity.FilterBean;
import com.belribex.rainbow.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterAdapter extends RecyclerView.Adapter {
    Activity activity;
    public List<FilterBean> filters;
    public FilterRenderer2 overlay;
    boolean proUnlocked;
    private SparseArray<Bitmap> thumbnailCache;

    public interface FilterClickListener {
        void onFilterReselected(FilterBean filterBean, int tapCount);

        void onFilterSelected(FilterBean filterBean, int position);
    }

    static final class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView proBadge;
        private ImageView selectedMark;
        private ImageView thumbnail;

        public FilterViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.dk);
            this.selectedMark = (ImageView) view.findViewById(R.id.dd);
            this.proBadge = (ImageView) view.findViewById(R.id.dt);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list reports zero items, since setFilters accepts whatever list it is given.
        return this.filters == null ? 0 : this.filters.size();
    }

    public FilterAdapter(Activity activity) {
        this.activity = activity;
        this.filters = new ArrayList<>();
        this.proUnlocked = LoginHelper.isUnlocked(activity, "10026", "S1SlfZdREF8laZv1MiF9ldGaqbZdqdjO");
        this.thumbnailCache = new SparseArray<>();
    }

    /**
     * Rebinds every row only when a fresh LoginHelper check differs from the cached value, so the
     * pro badges follow a change without needless redraws.
     */
    public final void refreshProState() {
        boolean unlocked = LoginHelper.isUnlocked(this.activity, "10026", "S1SlfZdREF8laZv1MiF9ldGaqbZdqdjO");
        if (this.proUnlocked != unlocked) {
            this.proUnlocked = unlocked;
            this.notifyDataSetChanged();
        }
    }

    public final void setFilters(List<FilterBean> filters) {
        this.filters = filters;
        this.notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.b6, parent, false));
    }

    /**
     * Starts at 0. When row 0 is the selected row it gets the larger size but no selection mark.
     */
    public int selectedPosition = 0;
    /**
     * Compared by reference on click to detect a reselection. It starts null, so the first tap on
     * any filter, row 0 included, counts as a new selection.
     */
    public FilterBean selectedFilter;
    public FilterClickListener listener;
    /**
     * Set to 1 on a new selection and incremented on each tap of the current filter, so the second
     * tap reports 2 to onFilterReselected.
     */
    int selectionCount;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        final FilterBean bean = this.filters.get(position);
        if (bean != null) {
            // The badge is hidden when the filter is free or unlocked; INVISIBLE keeps its space
            // in the layout.
            if (bean.isFree() || this.proUnlocked) {
                holder.proBadge.setVisibility(View.INVISIBLE);
            } else {
                holder.proBadge.setVisibility(View.VISIBLE);
            }
            // The selected row is enlarged to 48 dp and every other row is reset to 40 dp. Both
            // branches must set the size because rows are recycled.
            if (this.selectedPosition == position) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                params.width = DisplayUtil.dpToPx(this.activity, 48.0f);
                params.height = DisplayUtil.dpToPx(this.activity, 48.0f);
                holder.thumbnail.setLayoutParams(params);
                if (this.selectedPosition == 0) {
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectedMark.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                params2.width = DisplayUtil.dpToPx(this.activity, 40.0f);
                params2.height = DisplayUtil.dpToPx(this.activity, 40.0f);
                holder.thumbnail.setLayoutParams(params2);
            }
            // The stored color has no leading hash, so one is prepended before a rounded rectangle
            // is built; a null color skips this styling step.
            String bgColor = bean.getBgColor();
            if (bgColor != null) {
                String colorText = "#" + bgColor;
                ShapeBuilder.ShapeBuilderConfig shape = ShapeBuilder.builder();
                shape.shape = GradientDrawable.RECTANGLE;
                shape.color(colorText).radius(this.activity, 9.6f).into(holder.thumbnail);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A reselection skips the unlock check and leaves the selection unchanged.
                    if (FilterAdapter.this.selectedFilter == bean) {
                        FilterAdapter.this.selectionCount = FilterAdapter.this.selectionCount + 1;
                        if (FilterAdapter.this.listener != null) {
                            FilterAdapter.this.listener.onFilterReselected(bean, FilterAdapter.this.selectionCount);
                            return;
                        }
                        return;
                    }
                    // The unlock state is read again before the paywall check, because it can
                    // change after the adapter was built.
                    FilterAdapter.this.refreshProState();
                    if (!bean.isFree() && !FilterAdapter.this.proUnlocked) {
                        SafeInvoker.invokeSafely(FilterAdapter.this.activity, "pro_introduction", "从滤镜");
                        PaymentActivity.start(FilterAdapter.this.activity, "从滤镜");
                        return;
                    }
                    FilterAdapter.this.selectedFilter = bean;
                    // The old position is notified before it is overwritten so that row shrinks
                    // back; the new row is notified next so it enlarges. For example, moving from
                    // 2 to 5 rebinds row 2 and then row 5.
                    FilterAdapter.this.notifyItemChanged(FilterAdapter.this.selectedPosition);
                    FilterAdapter.this.selectedPosition = position;
                    FilterAdapter.this.notifyItemChanged(FilterAdapter.this.selectedPosition);
                    FilterAdapter.this.selectionCount = 1;
                    if (FilterAdapter.this.listener != null) {
                        FilterAdapter.this.listener.onFilterSelected(bean, position);
                    }
                }
            });
        }
    }
}

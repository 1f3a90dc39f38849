package com.belribex.anycam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items whose cells are inflated from the subclass's item
 * types; the subclass fills each cell's holder view in bindItem.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {
    private final LayoutInflater inflater;
    private final ItemType[] itemTypes;
    private List<Object> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Called from the constructor, before any subclass field is set, so createItemTypes must
        // not rely on them.
        this.itemTypes = createItemTypes();
    }

    public abstract ItemType[] createItemTypes();

    /**
     * parentPosition is the index of the item's type in createItemTypes().
     */
    public abstract void bindItem(int itemIndex, View holderView, int parentPosition, Object item);

    /**
     * The type (an index into createItemTypes()) of the item; every item has the first type
     * unless a subclass says otherwise.
     */
    public int getItemTypeIndex(int itemIndex, Object item) {
        return 0;
    }

    public void setItems(List<?> items) {
        // A copy, so later changes to the caller's list reach the adapter only through another
        // setItems.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type index is used directly as the viewType that picks itemTypes[viewType], so it
        // must be within that array.
        return getItemTypeIndex(position, this.items.get(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(this.inflater.inflate(this.itemTypes[viewType].layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        bindItem(position, holder.itemView, holder.getItemViewType(), this.items.get(position));
        // The listener is set again on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so items moved since binding still give the
                // right index.
                int index = holder.getAdapterPosition();
                onItemClickListener.onItemClick(index, items.get(index));
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int itemIndex, Object item);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}

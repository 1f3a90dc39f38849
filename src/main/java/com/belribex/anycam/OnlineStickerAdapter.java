/*
 * Shows online sticker previews loaded by Glide from their URLs. Each click checks the unlock
 * state again. If it is locked, the payment screen opens; if it is unlocked, the listener receives
 * the sticker. No free flag is consulted, so every online sticker needs the unlock, and no badge
 * is drawn.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.entity.StickerInfo;
import com.belribex.rainbow.R;
import com.bumptech.glide.Glide;

import java.util.List;

public final class OnlineStickerAdapter extends RecyclerView.Adapter {
    Activity activity;
    public OnOnlineStickerClickListener listener;
    /**
     * Starts false and is set only in the click handler, so each click compares it with a fresh
     * LoginHelper result before deciding.
     */
    boolean proUnlocked;
    private List<StickerInfo> stickers;

    public interface OnOnlineStickerClickListener {
        void onStickerClick(StickerInfo stickerInfo);
    }

    static final class OnlineStickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        public OnlineStickerViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.e5);
        }
    }

    @Override
    public final int getItemCount() {
        return this.stickers == null ? 0 : this.stickers.size();
    }

    public OnlineStickerAdapter(Activity activity, List<StickerInfo> stickers) {
        this.activity = activity;
        this.stickers = stickers;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineStickerViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.b9, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OnlineStickerViewHolder holder = (OnlineStickerViewHolder) viewHolder;
        final StickerInfo info = this.stickers.get(position);
        if (info != null) {
            // A null preview URL skips the image load.
            String url = info.getPreview();
            if (url != null) {
                Glide.with(this.activity).load(url).crossFade().centerCrop().into(holder.thumbnail);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A change from the cached value rebinds all rows before the gate is applied.
                    boolean unlocked = LoginHelper.isUnlocked(OnlineStickerAdapter.this.activity, "10026", "S1SlfZdREF8laZv1MiF9ldGaqbZdqdjO");
                    if (OnlineStickerAdapter.this.proUnlocked != unlocked) {
                        OnlineStickerAdapter.this.proUnlocked = unlocked;
                        OnlineStickerAdapter.this.notifyDataSetChanged();
                    }

                    // When locked, pro_introduction and a source label go to SafeInvoker, then
                    // PaymentActivity opens with the same label.
                    if (!OnlineStickerAdapter.this.proUnlocked) {
                        SafeInvoker.invokeSafely(OnlineStickerAdapter.this.activity, "pro_introduction", "从在线贴纸");
                        PaymentActivity.start(OnlineStickerAdapter.this.activity, "从在线贴纸");
                    } else if (OnlineStickerAdapter.this.listener != null) {
                        OnlineStickerAdapter.this.listener.onStickerClick(info);
                    }
                }
            });
        }
    }
}

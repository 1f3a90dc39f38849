/*
 * Shows local sticker thumbnails with a pro badge on locked ones. Previews ending in .png load
 * from the app assets; the others load as raw bytes from ResourceLoader using the sticker URL and
 * are not cached. A sticker is usable when its free field contains "1" or the unlock state is
 * true. The click handler refreshes that state first, then forwards to the listener or opens the
 * payment screen.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.entity.StickerInfo;
import com.belribex.rainbow.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;
import java.util.UUID;

public final class StickerAdapter extends RecyclerView.Adapter {
    Activity activity;
    public OnStickerClickListener listener;
    /**
     * Read once in the constructor and refreshed on each click; binding uses the cached value.
     */
    boolean proUnlocked;
    private List<StickerInfo> stickers;

    public interface OnStickerClickListener {
        void onStickerClick(StickerInfo stickerInfo);
    }

    static final class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView proBadge;
        private ImageView thumbnail;

        public StickerViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.e5);
            this.proBadge = (ImageView) view.findViewById(R.id.dt);
        }
    }

    @Override
    public final int getItemCount() {
        return this.stickers == null ? 0 : this.stickers.size();
    }

    public StickerAdapter(Activity activity, List<StickerInfo> stickers) {
        this.activity = activity;
        this.stickers = stickers;
        this.proUnlocked = LoginHelper.isUnlocked(activity, "10026", "S1SlfZdREF8laZv1MiF9ldGaqbZdqdjO");
    }

    /**
     * Rebinds all rows only when the fresh check differs from the cached value, so the badges
     * follow the new state.
     */
    public final void refreshProState() {
        boolean unlocked = LoginHelper.isUnlocked(this.activity, "10026", "S1SlfZdREF8laZv1MiF9ldGaqbZdqdjO");
        if (this.proUnlocked != unlocked) {
            this.proUnlocked = unlocked;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.b8, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StickerViewHolder holder = (StickerViewHolder) viewHolder;
        final StickerInfo info = this.stickers.get(position);
        if (info != null) {
            // The free check is a substring test, so any free value containing "1" counts as free;
            // getFree() must not return null here.
            if (info.getFree().contains("1") || this.proUnlocked) {
                holder.proBadge.setVisibility(View.INVISIBLE);
            } else {
                holder.proBadge.setVisibility(View.VISIBLE);
            }
            String preview = info.getPreview();
            if (preview != null) {
                if (preview.endsWith(".png")) {
                    Glide.with(this.activity).load(Uri.parse("file:///android_asset/" + preview)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop().into(holder.thumbnail);
                } else {
                    // Other previews are loaded as bytes from the sticker URL. If no bytes come
                    // back, the thumbnail is cleared of a recycled row's image.
                    byte[] resourceData = ResourceLoader.loadImageBytes(info.getUrl());
                    if (resourceData != null) {
                        // A random signature makes each bind a new cache key, and the memory cache
                        // is skipped too, so the bytes are decoded again on every bind.
                        Glide.with(this.activity).load(resourceData).signature(new StringSignature(UUID.randomUUID().toString())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().centerCrop().into(holder.thumbnail);
                    } else {
                        Glide.clear(holder.thumbnail);
                    }
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The unlock state is refreshed before the check, so a sticker unlocked since
                    // the last bind is allowed and the badges update.
                    StickerAdapter.this.refreshProState();
                    if (info.getFree().contains("1") || StickerAdapter.this.proUnlocked) {
                        if (StickerAdapter.this.listener != null) {
                            StickerAdapter.this.listener.onStickerClick(info);
                        }
                        return;
                    }
                    // When locked, pro_introduction and a source label go to SafeInvoker, then
                    // PaymentActivity opens with the same label.
                    SafeInvoker.invokeSafely(StickerAdapter.this.activity, "pro_introduction", "从本地贴纸");
                    PaymentActivity.start(StickerAdapter.this.activity, "从本地贴纸");
                }
            });
        }
    }
}

/*
 * Binds photos into a three-column grid of rounded image views sized from the screen width. In
 * section 0, item 0 shows a fixed drawable and every other item loads its photo file through Glide
 * with a path model loader. Items in any other section are left as inflated.
 */
package com.belribex.anycam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belribex.anycam.widget.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.belribex.commons.entity.Photo;
import com.belribex.rainbow.R;

public final class PhotoGridAdapter extends BaseRecyclerAdapter {
    private Context context;
    private int itemSize;
    private int padding;
    private int screenHeight;
    private int screenWidth;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.0, 4 dp gives
     * (int) 8.5 = 8.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public PhotoGridAdapter(Context context) {
        super(context);
        this.context = context;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        this.padding = dpToPx(this.context, 4.0f);
        // Each cell is one third of the width left after padding on both sides. On a 1080-pixel
        // screen at density 3.0 the padding is 12, so a cell is (1080 - 24) / 3 = 352.
        this.itemSize = (wm.getDefaultDisplay().getWidth() - (this.padding * 2)) / 3;
    }

    @Override
    public final ItemType[] createItemTypes() {
        return new ItemType[]{new ItemType(R.layout.bm)};
    }

    @Override
    public final void bindItem(int itemIndex, View holderView, int parentPosition, Object itemObject) {
        Photo photo = (Photo) itemObject;
        switch (parentPosition) {
            case 0:
                RoundImageView imageView = (RoundImageView) ViewHolderUtil.getView(holderView, R.id.cr);
                imageView.setRoundCornerRadius(dpToPx(this.context, 7.0f));
                // The image side is the cell minus padding on each side: a 352 cell with 12
                // padding gives 328.
                int wh = this.itemSize - (this.padding * 2);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = wh;
                params.height = wh;
                imageView.setLayoutParams(params);
                // The first item shows a fixed drawable and returns before any Glide load.
                if (itemIndex == 0) {
                    imageView.setImageResource(R.drawable.dl);
                    return;
                }
                // Load the photo through the path model loader, keyed by its file path
                // The path is used as the cache signature, so a different path never reuses
                // another photo's cached image.
                Glide.with(this.context).using(new PathModelLoader()).load(new PathModel(photo.getPath())).signature(new StringSignature(photo.getPath()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).centerCrop().into(imageView);
                return;
            default:
                return;
        }
    }
}

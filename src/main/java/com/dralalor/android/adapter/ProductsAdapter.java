/*
 * Shows the products of one Category in a RecyclerView, followed by one trailing "more" item.
 * setCategory stores the category and refreshes the list. getItemCount and getItemViewType use the
 * product count to decide which positions are products and which one is the "more" cell, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the product views, loads
 * the image with Glide and tints the title and share button from a Palette of that image. Clicks
 * are reported through FirebaseHelper and then open the product link, share it as text, or open
 * the category link.
 */
package com.dralalor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dralalor.android.R;
import com.dralalor.android.model.Category;
import com.dralalor.android.model.Product;
import com.dralalor.android.util.FirebaseHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_PRODUCT = 1;
    private static final int TYPE_MORE = 2;
    /**
     * Used for Glide requests, colour resources and startActivity.
     */
    Context context;
    /**
     * Null until setCategory runs, and getItemCount then reports 0, so nothing is bound.
     */
    private Category category;

    public ProductsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than TYPE_PRODUCT gets the "more" layout.
        if (viewType == TYPE_PRODUCT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product, parent, false);
            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_more, parent, false);
            return new MoreViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Example: with 3 products the count is 4, positions 0 to 2 bind products and position 3
        // binds the "more" card.
        if (getItemViewType(i) == TYPE_PRODUCT) {
            final ViewHolder productHolder = (ViewHolder) holder;
            final Product item = category.getProducts().get(i);
            // The tag records which product the holder currently shows, and the palette callback
            // compares it before applying colours.
            productHolder.itemView.setTag(item);
            productHolder.title.setText(item.getTitle());
            String image = item.getImage();
            if (image != null && !image.isEmpty()) {
                Glide.with(context).load(image)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Palette needs a Bitmap, so a still image gives its bitmap and a
                                // GIF gives its first frame. Any other drawable leaves bitmap
                                // null, and the colours are not changed.
                                Bitmap bitmap = null;
                                if (resource instanceof BitmapDrawable) {
                                    bitmap = ((BitmapDrawable) resource).getBitmap();
                                } else if (resource instanceof GifDrawable) {
                                    bitmap = ((GifDrawable) resource).getFirstFrame();
                                }
                                if (bitmap != null) {
                                    // observeOn(mainThread) comes before map and subscribe, so
                                    // both the Palette build and the colour changes run on the
                                    // main thread.
                                    Observable.just(bitmap)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map(bmp -> Palette.from(bmp).generate())
                                            .subscribe(palette -> {
                                                // A holder rebound to another product meanwhile
                                                // keeps that product's colours.
                                                if (productHolder.itemView.getTag() != item) return;
                                                // getVibrantColor falls back to
                                                // default_palette_color when the image has no
                                                // vibrant swatch.
                                                productHolder.title.setBackgroundColor(palette.getVibrantColor(ResourcesCompat.getColor(context.getResources(), R.color.default_palette_color, null)));
                                                productHolder.share.setBackgroundTintList(ColorStateList.valueOf(palette.getVibrantColor(ResourcesCompat.getColor(context.getResources(), R.color.default_palette_color, null))));
                                            });
                                }
                                // Returning false lets Glide put the drawable into the ImageView
                                // itself.
                                return false;
                            }
                        })
                        .into(productHolder.image);
            } else {
                // Without an image URL the image is cleared and the colours are reset to the
                // default, so a recycled holder doesn't keep the previous item's picture or colours.
                Glide.with(context).clear(productHolder.image);
                productHolder.title.setBackgroundColor(context.getResources().getColor(R.color.default_palette_color));
                productHolder.share.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.default_palette_color)));
            }
            productHolder.price.setText(item.getPrice());
            productHolder.isNew.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            // Example: a discount of "20" shows "-20%" and the struck-through old price. An empty
            // discount hides both views, so a recycled holder doesn't show stale values.
            if (!item.getDiscount().isEmpty()) {
                productHolder.sale.setVisibility(View.VISIBLE);
                productHolder.priceOld.setVisibility(View.VISIBLE);
                productHolder.sale.setText("-" + item.getDiscount() + "%");
                productHolder.priceOld.setText(item.getPriceOld());
            } else {
                productHolder.sale.setVisibility(View.GONE);
                productHolder.priceOld.setVisibility(View.GONE);
            }
            // The listeners are replaced on each bind, so a click always uses the product
            // currently bound.
            productHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseHelper.get().trackProduct(item);
                    // Opens the product link with ACTION_VIEW in whatever app handles it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
                }
            });
            productHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseHelper.get().trackShare(item);
                    // Shares the link as plain text through ACTION_SEND.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, item.getLink());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });
        } else {
            MoreViewHolder moreHolder = (MoreViewHolder) holder;
            moreHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseHelper.get().trackMoreProducts();
                    // The Chrome package is tried first. If startActivity throws, for example
                    // because no activity in that package can handle the intent, the same link is
                    // opened again without a package.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(category.getLink()));
                    i.setPackage("com.android.chrome");
                    try {
                        context.startActivity(i);
                    } catch (Exception e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(category.getLink())));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the "more" cell. A null category or product list gives 0, which also keeps
        // getItemViewType from running on a null category.
        if (category == null || category.getProducts() == null) return 0;
        return category.getProducts().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The "more" cell is the only position that reaches the else branch, because positions
        // never exceed the count from getItemCount.
        if (position < category.getProducts().size())
            return TYPE_PRODUCT;
        else
            return TYPE_MORE;
    }

    public void setCategory(Category category) {
        this.category = category;
        // Rebinds all rows, since no finer change information is given.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card)
        LinearLayout card;

        MoreViewHolder(View itemView) {
            super(itemView);
            // After this call, the card field is filled.
            ButterKnife.bind(this, itemView);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.price_old)
        TextView priceOld;
        @BindView(R.id.sale)
        TextView sale;
        @BindView(R.id.is_new)
        TextView isNew;
        @BindView(R.id.share)
        FloatingActionButton share;
        @BindView(R.id.card)
        CardView card;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The strike-through is set once when the holder is created, and stays in place
            // through recycling.
            priceOld.setPaintFlags(priceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}

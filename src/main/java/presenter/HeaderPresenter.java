/*
 * Inflates one tile layout per holder and sizes its root from the width and height dimension
 * resources given at construction. Binding sets a VodMovie's title and loads its picture with
 * Glide through ImageUrls. Unbinding clears both, so a recycled tile never shows another movie's
 * picture.
 */
package presenter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodMovie;

import images.ImageUrls;

/**
 * Presents a movie as a home tile: its picture with its title below. The tile's size comes from
 * the two dimension resources it is made with, so one class serves the home page's top, grid,
 * slide and poster tiles.
 */
public final class HeaderPresenter extends Presenter {
    public final int widthRes;
    public final int heightRes;

    public HeaderPresenter(int widthRes, int heightRes) {
        this.widthRes = widthRes;
        this.heightRes = heightRes;
    }

    public static final class Holder extends Presenter.ViewHolder {
        /** The view that takes the focus for this tile. */
        public final View focusView;
        public final ImageView imageView;
        public final TextView titleView;

        public Holder(View view) {
            super(view);
            // The root view itself takes focus, so the whole tile reacts as one.
            focusView = view;
            imageView = view.findViewById(R.id.home_tile_image);
            titleView = view.findViewById(R.id.home_tile_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tile_item, parent, false);
        Resources res = parent.getResources();
        // The params are non-null because inflate was given the parent; overwriting them lets the
        // dimension resources decide the size, whatever the layout file sets.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = res.getDimensionPixelSize(widthRes);
        params.height = res.getDimensionPixelSize(heightRes);
        view.setLayoutParams(params);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Holder holder = (Holder) viewHolder;
        // Items must be VodMovie; any other type fails the cast.
        VodMovie movie = (VodMovie) item;
        holder.titleView.setText(movie.getTitle());
        // The same placeholder shows while loading and on error, so a failed picture looks like an
        // empty tile.
        Glide.with(holder.imageView.getContext()).load(ImageUrls.resolve(movie.getImg())).apply(ImageUrls.OPTIONS)
                .placeholder(R.drawable.home_tile_placeholder).error(R.drawable.home_tile_placeholder)
                .into(holder.imageView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Holder holder = (Holder) viewHolder;
        // Clearing cancels any pending load for this view, so a slow earlier request cannot land
        // in a tile bound to another movie.
        Glide.with(holder.imageView.getContext()).clear(holder.imageView);
        holder.titleView.setText(null);
    }
}

/*
 * The owner edits the public items list directly, and every position reported by the adapter
 * indexes that list, with no copy in between. Each page is inflated from the banner item layout.
 * Its image is loaded by Glide through ImageUrls, with the shared options and a default background
 * placeholder.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import images.ImageUrls;

/**
 * Pages of the simple home page's banner (a ViewPager2): one recommended movie each, its wide
 * image (the background image, else the poster) with the title over it. The owner fills items and
 * calls notifyDataSetChanged.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.PageHolder> {
    public final List<VodMovie> items = new ArrayList<>();

    /**
     * The movie of the page at position, or null when there is no such page.
     */
    public VodMovie getItem(int position) {
        // The bounds check returns null for a position outside the list, for example position 0 on
        // an empty list, instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_simple_banner_item, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // Unlike getItem, this indexes the list directly: RecyclerView binds only positions below
        // getItemCount.
        VodMovie movie = items.get(position);
        holder.title.setText(movie.getTitle());
        // An empty background URL falls back to the poster image. getBgImg must not return null,
        // or the isEmpty call throws.
        String url = movie.getBgImg().isEmpty() ? movie.getImg() : movie.getBgImg();
        // Glide bound to the ImageView cancels the earlier load of a recycled holder, so a late
        // image does not land on the page now bound there.
        Glide.with(holder.image).load(ImageUrls.resolve(url)).apply(ImageUrls.OPTIONS)
                .placeholder(R.drawable.vod_background_default).into(holder.image);
    }

    public static final class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.home_simple_banner_img);
            title = view.findViewById(R.id.home_simple_banner_title);
        }
    }
}

/*
 * Binds the recommended movies of the details page: onBindViewHolder sets the title and starts a
 * Glide load of the poster, and onUnbindViewHolder stops that load. addItemListener registers a
 * listener with the base GridItemPresenter, which receives the events that attachEvents wires to
 * each new view.
 */
package presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodMovie;

import images.ImageUrls;

/**
 * The row of recommended movies (VodMovie items): poster and title.
 */
public final class RecommendPresenter extends GridItemPresenter {
    public final Context context;

    public RecommendPresenter(Context context) {
        this.context = context;
    }

    /**
     * Adds to the listeners kept by GridItemPresenter; the base class decides when they are
     * called.
     */
    public void addItemListener(OnAdapterItemListener listener) {
        addListener(listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_recommend_item, parent, false);
        attachEvents(view);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ItemHolder holder = (ItemHolder) viewHolder;
        VodMovie movie = (VodMovie) item;
        holder.text.setText(movie.getTitle());
        // The poster is looked up on every bind because ItemHolder holds only the shared views.
        ImageView poster = holder.view.findViewById(R.id.details_item_poster);
        // ImageUrls.resolve turns the movie's image value into what Glide loads, and the default
        // background shows until the poster arrives or if it fails.
        Glide.with(holder.view.getContext()).load(ImageUrls.resolve(movie.getImg()))
                .placeholder(R.drawable.vod_background_default).apply(ImageUrls.OPTIONS).into(poster);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageView poster = viewHolder.view.findViewById(R.id.details_item_poster);
        // Glide.clear cancels a load still running for this view and drops its image, so a
        // recycled view cannot get the previous movie's poster.
        Glide.with(viewHolder.view.getContext()).clear(poster);
    }
}

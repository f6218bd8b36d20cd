/*
 * Shows a VodMovie as a poster card. onCreateViewHolder inflates the card and hangs the
 * presenter's shared click, key and focus handlers on it. onBindViewHolder fills in the title, an
 * optional episode line and a poster loaded by Glide. Each handler works out the card's adapter
 * position from its RecyclerView parent and passes the event to every added listener in turn. The
 * key handler and its listeners share the leavingGrid flag: the handler clears it before a key
 * down and reads it afterwards. ItemAdapter hands each new card to the shadow helper once the page
 * has made one.
 */
package presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import images.ImageUrls;

/**
 * Poster card of a movie in the favourites / history grid: poster, title and a line made from
 * playStringId with the episode (playPos + 1) and the movie's exDesc (watched time or date added).
 * Clicks, long presses, key downs and focus of a card go to the listeners with the card's position.
 * The grid's shadow and focus-zoom settings are kept here for the page that sets the grid up.
 */
public class MoviePresenter extends Presenter {
    public final Context context;
    public boolean gridPrepared;
    /**
     * Null until assigned from outside; ItemAdapter skips the shadow and overlay set-up of cards
     * created while it is null.
     */
    public ShadowOverlayHelper shadowHelper;
    public ItemBridgeAdapter.Wrapper shadowWrapper;
    public boolean dimmerEnabled;
    public boolean shadowEnabled;
    public boolean roundedCornerEnabled;
    /**
     * One of the FocusHighlight.ZOOM_FACTOR_* values; it starts at medium, where
     * VideoSelectPresenter starts at small.
     */
    public int zoomFactor = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    /**
     * Format of the card's second line (two arguments: episode number, exDesc); 0 shows none.
     */
    public int playStringId;
    /**
     * Set by a listener that moved the focus out of the grid itself: the key is then consumed.
     */
    public boolean leavingGrid;
    /**
     * Listeners are called in the order they were added, and nothing checks for duplicates, so a
     * listener added twice is called twice.
     */
    public List<OnAdapterItemListener> listeners = new ArrayList<>();
    /**
     * One handler of each kind serves every card, so the handlers hold no per-card state and work
     * out the card's position anew on each event.
     */
    public ClickHandler clickHandler = new ClickHandler(this);
    public KeyHandler keyHandler = new KeyHandler(this);
    public FocusHandler focusHandler = new FocusHandler(this);

    public MoviePresenter(Context context) {
        this.context = context;
    }

    public void addListener(OnAdapterItemListener listener) {
        listeners.add(listener);
    }

    /**
     * Adapter position of a card of the grid, or RecyclerView.NO_POSITION.
     */
    public static int positionOf(View card) {
        // A card that is not yet attached, or is already detached, has no RecyclerView parent.
        ViewParent parent = card.getParent();
        if (!(parent instanceof RecyclerView)) {
            return RecyclerView.NO_POSITION;
        }
        // This can still give NO_POSITION, for example while the adapter has changes not yet laid
        // out, so every caller checks for it.
        return ((RecyclerView) parent).getChildAdapterPosition(card);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the grid adds the card itself.
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_history_movie_item, parent, false);
        card.setOnClickListener(clickHandler);
        card.setOnLongClickListener(clickHandler);
        card.setOnKeyListener(keyHandler);
        card.setOnFocusChangeListener(focusHandler);
        return new CardHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        CardHolder holder = (CardHolder) viewHolder;
        VodMovie movie = (VodMovie) item;
        holder.title.setText(movie.getTitle());
        // With playStringId 0 the line is set to GONE, so it takes no room in the card.
        if (playStringId != 0) {
            // The stored position counts from zero: playPos 2 shows as episode 3, with exDesc as
            // the second format argument.
            holder.playPos.setText(context.getString(playStringId, movie.getPlayPos() + 1, movie.getExDesc()));
            holder.playPos.setVisibility(View.VISIBLE);
        } else {
            holder.playPos.setVisibility(View.GONE);
        }
        // The placeholder shows while the poster loads.
        Glide.with(holder.poster).load(ImageUrls.resolve(movie.getImg())).apply(ImageUrls.OPTIONS)
                .placeholder(R.drawable.fav_history_poster_default).into(holder.poster);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        CardHolder holder = (CardHolder) viewHolder;
        // Clearing cancels any pending load for this card and frees its image, so a recycled card
        // never receives the previous movie's poster.
        Glide.with(holder.poster).clear(holder.poster);
    }

    public static final class CardHolder extends Presenter.ViewHolder {
        public final ImageView poster;
        public final TextView title;
        public final TextView playPos;

        public CardHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.fav_history_movie_poster);
            title = view.findViewById(R.id.fav_history_movie_title);
            playPos = view.findViewById(R.id.fav_history_movie_play_pos);
        }
    }

    public static final class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
        public MoviePresenter owner;

        public ClickHandler(MoviePresenter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            int position = positionOf(v);
            // A press on a card whose position is unknown is dropped without reaching any
            // listener.
            if (owner == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            // The list is walked directly, so a listener must not add listeners while it is being
            // called.
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = positionOf(v);
            if (owner == null || position == RecyclerView.NO_POSITION) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemLongClick(v, position);
            }
            // True consumes the long press even when there are no listeners.
            return true;
        }
    }

    /**
     * Reports key downs; the key then moves the focus as usual, unless a listener set leavingGrid.
     */
    public static final class KeyHandler implements View.OnKeyListener {
        public MoviePresenter owner;

        public KeyHandler(MoviePresenter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int position = positionOf(v);
            // Key ups and cards with unknown positions are passed on unconsumed and are not
            // reported.
            if (owner == null || event.getAction() != KeyEvent.ACTION_DOWN || position == RecyclerView.NO_POSITION) {
                return false;
            }
            // The flag is cleared first so that a value left over from an earlier key cannot
            // consume this one.
            owner.leavingGrid = false;
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemKeyCode(v, keyCode, event, position);
            }
            // True stops the grid from moving the focus for this key, because a listener has
            // already moved it.
            return owner.leavingGrid;
        }
    }

    public static final class FocusHandler implements View.OnFocusChangeListener {
        public MoviePresenter owner;

        public FocusHandler(MoviePresenter owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int position = positionOf(v);
            // Only gaining focus is reported; losing it is not.
            if (owner == null || !hasFocus || position == RecyclerView.NO_POSITION) {
                return;
            }
            for (OnAdapterItemListener listener : owner.listeners) {
                listener.onItemSelected(v, position);
            }
        }
    }

    /**
     * The grid's bridge adapter: a new card gets the presenter's shadow / overlay set up.
     */
    public static class ItemAdapter extends ItemBridgeAdapter {
        public final MoviePresenter presenter;

        public ItemAdapter(MoviePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            // onCreate runs once per card, so cards created before the page assigns shadowHelper
            // never get a shadow or overlay.
            if (presenter.shadowHelper != null) {
                presenter.shadowHelper.onViewCreated(viewHolder.itemView);
            }
        }
    }
}

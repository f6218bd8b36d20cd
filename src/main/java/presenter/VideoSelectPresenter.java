/*
 * Shows a VodMovie as a poster card in the movies page grid. onCreateViewHolder gives each card
 * its own CardHandler. The handler finds the card's position with KindItemPresenter.positionOf and
 * passes clicks, focus gains and key downs to every listener in the order they were added.
 * CardHandler and its listeners share leaveFocus: onKey clears it, calls the listeners, then
 * returns it. VideoRow hands every newly created card to the shadow helper b once the page has
 * assigned one.
 */
package presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ShadowOverlayHelper;

import com.bumptech.glide.Glide;
import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;

import images.ImageUrls;

/**
 * Poster card of a movie in the movies page grid. Clicks, focus and key downs of a card go to the
 * listeners with the card's position; a listener that moves the focus out of the grid sets
 * leaveFocus, and the key is then consumed. The grid's shadow and focus-zoom settings are kept
 * here for the page that sets the grid up: b the shadow helper, c its wrapper, d the focus zoom,
 * e the focus dimmer (overlay), f shadows, g rounded corners, h whether the grid was set up.
 */
public final class VideoSelectPresenter extends Presenter {
    public final Context context;
    public ShadowOverlayHelper b;
    public ItemBridgeAdapter.Wrapper c;
    /**
     * Starts at the small focus zoom, one of the FocusHighlight.ZOOM_FACTOR_* values.
     */
    public int d = FocusHighlight.ZOOM_FACTOR_SMALL;
    public boolean e;
    /**
     * Shadows and rounded corners start on, while the focus dimmer e starts off.
     */
    public boolean f = true;
    public boolean g = true;
    public boolean h;
    public boolean leaveFocus;
    /**
     * There is no duplicate check, so a listener added twice is called twice.
     */
    public final ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();

    public VideoSelectPresenter(Context context) {
        this.context = context;
    }

    public void addListener(OnAdapterItemListener listener) {
        listeners.add(listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_card_item, parent, false);
        // Unlike MoviePresenter's shared handlers, each card gets its own CardHandler, though the
        // handler still keeps no per-card state beyond its owner.
        CardHandler handler = new CardHandler(this);
        card.setOnClickListener(handler);
        card.setOnFocusChangeListener(handler);
        card.setOnKeyListener(handler);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        VodMovie movie = (VodMovie) item;
        // Views are looked up on every bind because the plain ViewHolder keeps no references to
        // them.
        ImageView poster = viewHolder.view.findViewById(R.id.movie_card_poster);
        ((TextView) viewHolder.view.findViewById(R.id.movie_card_title)).setText(movie.getTitle());
        Glide.with(poster).load(ImageUrls.resolve(movie.getImg())).apply(ImageUrls.OPTIONS)
                .placeholder(R.drawable.movie_card_poster_placeholder).into(poster);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clearing cancels any pending poster load, so a recycled card never shows the previous
        // movie's poster.
        ImageView poster = viewHolder.view.findViewById(R.id.movie_card_poster);
        Glide.with(poster).clear(poster);
    }

    public static final class CardHandler implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public final VideoSelectPresenter owner;

        public CardHandler(VideoSelectPresenter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            int position = KindItemPresenter.positionOf(v);
            // A negative position means the card's place in the grid is unknown, and the event is
            // then dropped.
            if (position < 0) {
                return;
            }
            for (OnAdapterItemListener l : owner.listeners) {
                l.onItemClick(v, position);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int position = KindItemPresenter.positionOf(v);
            if (!hasFocus || position < 0) {
                return;
            }
            for (OnAdapterItemListener l : owner.listeners) {
                l.onItemSelected(v, position);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int position = KindItemPresenter.positionOf(v);
            if (event.getAction() != KeyEvent.ACTION_DOWN || position < 0) {
                return false;
            }
            // The flag is cleared before the listeners run so that a value from an earlier key
            // down cannot consume this one.
            owner.leaveFocus = false;
            for (OnAdapterItemListener l : owner.listeners) {
                l.onItemKeyCode(v, keyCode, event, position);
            }
            // True consumes the key, so the grid does not move the focus again after a listener
            // has already moved it.
            return owner.leaveFocus;
        }
    }

    /**
     * The grid's bridge adapter: a new card gets the presenter's shadow / overlay set up.
     */
    public static final class VideoRow extends ItemBridgeAdapter {
        public final VideoSelectPresenter presenter;

        public VideoRow(VideoSelectPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            // b is null until the page sets it, so cards created before then get no shadow or
            // overlay.
            if (presenter.b != null) {
                presenter.b.onViewCreated(viewHolder.itemView);
            }
        }
    }
}

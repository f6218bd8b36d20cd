/*
 * Builds the option lists for the movie details page and passes subtitle data to its subtitle
 * view. subscribe reads string resources, player settings, the stored subtitle choice and the
 * player's track list. It fills five ArrayObjectAdapters on the page (speed, decode, aspect ratio,
 * subtitle and audio), marks the current entry in each with status 0, then emits TRUE and
 * completes. RefreshAdaptersConsumer takes such a Boolean and attaches those same five adapters to
 * their rows, so they must be built before it runs. accept makes the subtitle view visible and
 * hands it a SubtitleInfo.
 */
package app.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.datas.DetailsRvItem;
import com.models.vod.views.medias.IjkVideoView;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.datas.VODDetail;
import com.vod.utils.VodUtils;

import java.util.ArrayList;

import player.PlayerHolder;
import subtitle.SubtitlePrefs;
import support.PlayerSettings;
import subtitles.SubtitleInfo;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class DetailsOptionsLoader implements Consumer, ObservableOnSubscribe {
    public final MovieDetailsFragment page;

    @Override
    public void accept(Object obj) {
        // The cast throws ClassCastException for anything other than SubtitleInfo, and nothing
        // happens while subtitleView is null.
        SubtitleInfo subtitle = (SubtitleInfo) obj;
        View view = this.page.subtitleView;
        if (view != null) {
            view.setVisibility(0);
            this.page.subtitleView.setSubtitlePath(subtitle);
        }
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        Resources resources = this.page.getResources();
        // Keys and values come from parallel arrays, so entry i of the key array pairs with entry
        // i of the value array. The value array therefore needs at least as many entries as the
        // key array.
        String defaultSpeed = resources.getString(R.string.movie_details_page_default_speed_key);
        String[] speedKeys = resources.getStringArray(R.array.movie_details_page_speed_key_arr);
        String[] speedValues = resources.getStringArray(R.array.movie_details_page_speed_val_arr);
        int speedCount = speedKeys.length;
        ArrayList speedRows = new ArrayList<>(speedCount);
        for (int i = 0; i < speedCount; i++) {
            String key = speedKeys[i];
            speedRows.add(new DetailsRvItem(key, speedValues[i], 1, null));
            // When several keys equal the default, the last one wins. When none does, speedIndex
            // keeps whatever value it already had.
            if (defaultSpeed.equals(key)) {
                this.page.speedIndex = i;
            }
        }
        ((DetailsRvItem) speedRows.get(this.page.speedIndex)).setStatus(0);
        this.page.speedItems = new ArrayObjectAdapter(this.page.speedList);
        this.page.speedItems.addAll(0, speedRows);
        String[] decodeKeys = resources.getStringArray(R.array.movie_details_page_dec_key_arr);
        String[] decodeValues = resources.getStringArray(R.array.movie_details_page_dec_val_arr);
        int decodeCount = decodeKeys.length;
        ArrayList decodeRows = new ArrayList<>(decodeCount);
        for (int i = 0; i < decodeCount; i++) {
            decodeRows.add(new DetailsRvItem(decodeKeys[i], decodeValues[i], 1, null));
        }
        // Hardware decoding selects row 0 and software decoding selects row 1, which ties those
        // two rows of the decode arrays to these modes.
        this.page.decodeIndex = !this.page.playerSettings.isHardwareDecode() ? 1 : 0;
        ((DetailsRvItem) decodeRows.get(this.page.decodeIndex)).setStatus(0);
        this.page.decodeItems = new ArrayObjectAdapter(this.page.decodeList);
        this.page.decodeItems.addAll(0, decodeRows);
        String[] aspectKeys = resources.getStringArray(R.array.movie_details_page_aspect_ratio_key_arr);
        // The aspect values are fixed numeric codes kept as strings so they can be compared with
        // the stored preference. aspectKeys must not be longer than these four, or aspectValues[i]
        // goes out of bounds.
        String[] aspectValues = {String.valueOf(0), String.valueOf(6), String.valueOf(4), String.valueOf(5)};
        PlayerSettings playerSettings = this.page.playerSettings;
        String aspectPrefKey = playerSettings.context.getString(R.string.pref_key_aspect_ratio);
        // The stored int, or IjkVideoView's default when none is stored, is turned into a string.
        // For example, a stored 6 becomes "6" and selects index 1.
        String currentAspect = String.valueOf(playerSettings.preferences.getInt(aspectPrefKey, IjkVideoView.getAspectRatioDefault()));
        int aspectCount = aspectKeys.length;
        ArrayList aspectRows = new ArrayList<>(decodeCount);
        for (int i = 0; i < aspectCount; i++) {
            String value = aspectValues[i];
            if (value.equals(currentAspect)) {
                // If no value matches, aspectIndex keeps its previous value.
                this.page.aspectIndex = i;
            }
            aspectRows.add(new DetailsRvItem(aspectKeys[i], value, 1, null));
        }
        ((DetailsRvItem) aspectRows.get(this.page.aspectIndex)).setStatus(0);
        this.page.aspectItems = new ArrayObjectAdapter(this.page.aspectList);
        this.page.aspectItems.addAll(0, aspectRows);
        this.page.subtitleItems = new ArrayObjectAdapter(this.page.subtitleList);
        VODDetail detail = this.page.detail;
        // -1 matches no track index, so without a player no audio row is selected by track.
        int selectedTrack = -1;
        if (detail != null && detail.isHaveSub()) {
            // The subtitle choice is stored per movie id. An empty or missing entry falls back to
            // the system language.
            String language = SubtitlePrefs.getInstance().getSubtitle(this.page.movie.getVodId());
            if (TextUtils.isEmpty(language)) {
                language = VodUtils.getSysLanguage(null);
            }
            String[] subtitleTitles = resources.getStringArray(R.array.sub_title_arr);
            String[] subtitleValues = resources.getStringArray(R.array.sub_val_arr);
            int subtitleCount = subtitleTitles == null ? 0 : subtitleTitles.length;
            ArrayList subtitleRows = new ArrayList<>(decodeCount);
            // The close entry always sits at row 0, so real subtitles start at row 1.
            DetailsRvItem closeItem = new DetailsRvItem(resources.getString(R.string.sub_close_key),
                    resources.getString(R.string.sub_close_val), 1, null);
            closeItem.setFont(AppMain.logoFont());
            subtitleRows.add(closeItem);
            // This is reset to -1 so the match check below only sees this pass. A match stores the
            // row index counting the close entry; for example, a language equal to the second
            // value in sub_val_arr gives index 2.
            this.page.subtitleIndex = -1;
            for (int i = 0; i < subtitleCount; i++) {
                DetailsRvItem item = new DetailsRvItem(subtitleTitles[i], subtitleValues[i], 1, null);
                if (item.getVal().equals(language)) {
                    this.page.subtitleIndex = subtitleRows.size();
                }
                subtitleRows.add(item);
            }
            // No stored language matched: off if the close entry matches, otherwise the first subtitle
            if (-1 == this.page.subtitleIndex) {
                this.page.subtitleIndex = !((DetailsRvItem) subtitleRows.get(0)).getVal().equals(language) ? 1 : 0;
            }
            DetailsRvItem selectedItem = (DetailsRvItem) subtitleRows.get(this.page.subtitleIndex);
            selectedItem.setStatus(0);
            // The resolved value is written back for this movie, so the next visit starts from the
            // same choice even when it came from the fallback.
            SubtitlePrefs.getInstance().putSubtitle(this.page.movie.getVodId(), selectedItem.getVal());
            // Any index above 0 is a real subtitle, which triggers
            // MovieDetailsFragment.loadPlayUrls for this page.
            if (this.page.subtitleIndex > 0) {
                MovieDetailsFragment.loadPlayUrls(this.page);
            }
            this.page.subtitleItems.addAll(0, subtitleRows);
        }
        // A null result from getTrackInfo is treated as no tracks.
        ITrackInfo[] trackInfo = this.page.playerView.getTrackInfo();
        int trackCount;
        if (trackInfo == null) {
            trackCount = 0;
        } else {
            trackCount = trackInfo.length;
        }
        ArrayList audioRows = new ArrayList<>(trackCount);
        IjkMediaPlayer player = PlayerHolder.getPlayer(this.page.playerView.mediaPlayer);
        if (player != null) {
            selectedTrack = player.getSelectedTrack(2);
        }
        // Track type 2 is audio
        for (int i = 0; i < trackCount; i++) {
            ITrackInfo info = trackInfo[i];
            // Only IjkMediaFormat tracks of type 2 become rows. The label numbers them from 1, and
            // the value keeps the player's track index. For example, audio at tracks 1 and 3 with
            // track 3 selected gives rows valued "1" and "3" and sets audioIndex to 1.
            if (info.getFormat() instanceof IjkMediaFormat && 2 == info.getTrackType()) {
                if (selectedTrack == i) {
                    this.page.audioIndex = audioRows.size();
                }
                audioRows.add(new DetailsRvItem(this.page.getString(R.string.audio_track_fmt, Integer.valueOf(audioRows.size() + 1)),
                        String.valueOf(i), 1, null));
            }
        }
        this.page.audioItems = new ArrayObjectAdapter(this.page.audioList);
        // A single audio track offers no choice, so the list is emptied. That leaves audioItems
        // empty, which RefreshAdaptersConsumer turns into a hidden audio panel.
        if (audioRows.size() <= 1) {
            audioRows.clear();
        }
        // audioIndex is not reset in this method, so the bound check stops an out-of-range index
        // from being used. An empty list marks nothing.
        if (this.page.audioIndex < audioRows.size()) {
            ((DetailsRvItem) audioRows.get(this.page.audioIndex)).setStatus(0);
        }
        this.page.audioItems.addAll(0, audioRows);
        ObservableEmitter sink = emitter;
        // Nothing is emitted once the subscriber has disposed. The single TRUE only signals that
        // all five adapters are ready.
        if (!sink.isDisposed()) {
            sink.onNext(Boolean.TRUE);
            sink.onComplete();
        }
    }

    public DetailsOptionsLoader(MovieDetailsFragment movieDetailsFragment) {
        this.page = movieDetailsFragment;
    }
}

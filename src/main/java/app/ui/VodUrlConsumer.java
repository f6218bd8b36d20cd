/*
 * RxJava consumer that receives the next VODPlayUrl for a movie detail page and moves playback to
 * it. It sets the previous and next buttons from the play position and marks the old url as played
 * over unless keepProgress is set. It then resets the page's messages, progress, background, title
 * and loading state and releases the player. Finally it starts the new url unless the token has
 * expired.
 */
package app.ui;

import android.view.View;

import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.vod.db.datas.VODPlayUrl;

import java.util.Objects;

import io.reactivex.functions.Consumer;

/**
 * Switches the player to a new play url and updates the previous/next buttons.
 */
public final class VodUrlConsumer implements Consumer {
    public final MovieDetailsFragment player;
    public final boolean keepProgress;

    public VodUrlConsumer(MovieDetailsFragment player, boolean keepProgress) {
        this.player = player;
        this.keepProgress = keepProgress;
    }

    @Override
    public void accept(Object movie) {
        MovieDetailsFragment fragment = this.player;
        boolean playNext = this.keepProgress;
        VODPlayUrl source = (VODPlayUrl) movie;
        Objects.requireNonNull(fragment);
        Objects.toString(source);
        int counts = fragment.detail.getPlayUrlNum();
        // The buttons follow the position among the counts urls. With 3 urls, position 0 shows
        // only next, position 2 only previous, and position 1 both; one url or none hides both.
        if(1 >= counts) {
            fragment.previousButton.setVisibility(View.GONE);
            fragment.nextButton.setVisibility(View.GONE);
        } else {
            int iPlayPos = fragment.movie.getPlayPos();
            if(0 == iPlayPos) {
                fragment.previousButton.setVisibility(View.GONE);
                fragment.nextButton.setVisibility(View.VISIBLE);
            } else if((iPlayPos+1) == counts){
                fragment.previousButton.setVisibility(View.VISIBLE);
                fragment.nextButton.setVisibility(View.GONE);
            } else {
                fragment.previousButton.setVisibility(View.VISIBLE);
                fragment.nextButton.setVisibility(View.VISIBLE);
            }
        }
        VODPlayUrl currentUrl = fragment.playUrl;
        // With keepProgress false, the url being left is flagged as played over before it is
        // replaced.
        if(null != currentUrl && !playNext) {
            currentUrl.setPlayOver(true);
        }
        Utils.removeMsg(fragment.messageHandler, 7);
        Utils.removeMsg(fragment.messageHandler, 5);
        Utils.sendMsg(fragment.messageHandler, 4);
        // Runs while playUrl still holds the old url, before the swap below.
        fragment.savePlayProgress();
        fragment.updateProgressDisplay(false);
        fragment.setPlayerReady(false);
        fragment.updateBackground(false);
        fragment.bindTitle();
        fragment.showLoading();
        // A null source is stored as is; only a non-null one has its played-over flag cleared.
        fragment.playUrl = source;
        if(null != source) {
            fragment.playUrl.setPlayOver(false);
        }
        fragment.releasePlayer();
        // An expired token leaves the player released and seekEnabled true, with nothing started.
        // Otherwise seekEnabled is false and the new url is started.
        boolean freePlay = UsrInfo.Ins().tokenExpired();
        fragment.seekEnabled = freePlay;
        if(!freePlay) {
            // A saved progress above 0 turns on the prompt flag. The path joins the current VOD
            // host and the url with no separator added, and a reload is scheduled with a 20000 ms
            // delay.
            fragment.showingPrompt = fragment.playUrl.getPlayProgress() > 0;
            fragment.playerView.setVideoPath(String.format("%s%s", HostUtil.Ins().getCurVodHost(), fragment.playUrl.getUrl()));
            fragment.playerView.start();
            fragment.scheduleLoadPlayUrl(20000L, true);
        }
    }
}

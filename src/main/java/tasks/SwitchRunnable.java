/*
 * Performs one deferred action, picked by an integer kind, against a target whose expected type
 * depends on that kind. Most kinds restore focus, scroll a list, hide a loading view or re-run a
 * selection on a page or fragment. Apart from its two final fields the object keeps no state, and
 * it reads and writes only the target's fields. Kinds 18 and 19 post a follow-up
 * DelayedFocusRunnable onto a list. Kind 23 makes a blocking HTTP request and stores the outcome
 * in HostUtil.
 */
package tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.helper.widget.Carousel;

import okhttp3.Request;
import okhttp3.Response;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.models.live.datas.SamedayEpgBean;
import com.models.playback.PlaybackPage;
import com.timi.tv.s703.R;
import com.views.MGlideModule;
import com.vod.db.datas.VodKind;

import java.io.IOException;
import java.util.Map;

import app.ui.DelayedFocusRunnable;

import presenters.ItemPresenter;
import presenters.MenuItemPresenter;
import presenters.RowItemPresenter;

import app.ui.FavHistoryFragment;
import app.ui.HomeFragment;
import app.ui.MovieDetailsFragment;
import app.ui.MoviesFragment;
import app.ui.PersonalCenterFragment;
import app.ui.KindLoadConsumer;
import app.ui.MovieListConsumer;

import v4.DataPanel;
import v4.ListPanel;
import v4.ListPopup;

import viewutil.ViewStates;

/** Runs one of several small UI actions, chosen by {@code kind}, on {@code target}. */
public final class SwitchRunnable implements Runnable {
    /**
     * Values 0 to 23 each have their own case; any other value, negative ones included, takes the
     * default ViewGroup branch.
     */
    public final int kind;
    /**
     * Must be an instance of the type the chosen branch casts to, or run throws
     * ClassCastException; kind 23 expects the URL as a String.
     */
    public final Object target;

    public SwitchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Carousel's own transition step; the library runs it itself, so only the cast stays.
            case 0:
                Carousel carousel = (Carousel) this.target;
                return;
            case 1:
                Utils.fetchIpInfo((Utils.IPInfoCallback) this.target);
                return;
            case 2:
                DataPanel dataPanel = (DataPanel) this.target;
                // Redraws the panel from the data it already holds, passing its own field back to
                // render.
                dataPanel.render(dataPanel.data);
                return;
            case 3:
                LivePage.EpgCallback epgCallback = (LivePage.EpgCallback) this.target;
                // Only the first child of the EPG list is examined; its view tag is cast to the
                // holder used to refresh adapter item 0.
                View childAt = LivePage.getBinding(epgCallback.page).epgList.getChildAt(0);
                // A list with no child, or a child without a tag, leaves the EPG untouched.
                if (childAt != null) {
                    BaseViewHolder baseViewHolder = (BaseViewHolder) childAt.getTag();
                    if (baseViewHolder != null) {
                        // Any exception from the refresh, including a failed cast of item 0 to
                        // SamedayEpgBean, is swallowed.
                        try {
                            LivePage.getEpgAdapter(epgCallback.page).refreshItem((SamedayEpgBean) LivePage.getEpgAdapter(epgCallback.page).getItemAt(0), baseViewHolder);
                            return;
                        } catch (Exception ignored) {
                            return;
                        }
                    }
                    return;
                }
                return;
            // The page finishes right after the toast is shown.
            case 4:
                LivePage.ChannelLoadCallback channelLoadCallback = (LivePage.ChannelLoadCallback) this.target;
                Toast.makeText(channelLoadCallback.page, R.string.no_available_programs, Toast.LENGTH_LONG).show();
                channelLoadCallback.page.finish();
                return;
            // Hides the loading view. Any exception while doing so is swallowed.
            case 5:
                LivePage.ChannelLoadCallback.LoadListener loadListener = (LivePage.ChannelLoadCallback.LoadListener) this.target;
                try {
                    // The animation is stopped before the view is hidden; if stopping throws, the
                    // view stays visible.
                    LivePage.getLoadingAnim(loadListener.outer.page).stop();
                    LivePage.getLoadingView(loadListener.outer.page).setVisibility(View.GONE);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 6:
                ListPanel listPanel = (ListPanel) this.target;
                // Jumps without smooth scrolling to the position the panel stored; kind 7 does the
                // same for a popup.
                listPanel.recyclerView.scrollToPosition(listPanel.scrollPosition);
                return;
            case 7:
                ListPopup listPopup = (ListPopup) this.target;
                listPopup.recyclerView.scrollToPosition(listPopup.scrollPosition);
                return;
            case 8:
                PlaybackPage.LoadCallback loadCallback = (PlaybackPage.LoadCallback) this.target;
                // With a null page there is nothing to hide, so no views are touched.
                if (loadCallback.page != null) {
                    PlaybackPage.getLoadingAnim(loadCallback.page).stop();
                    PlaybackPage.getLoadingView(loadCallback.page).setVisibility(View.GONE);
                    return;
                }
                return;
            case 9:
                // Kinds 9 and 10 both mark a PlaybackPage overlay active, reaching the page
                // through a callback or a listener.
                ViewStates.setActive(PlaybackPage.getOverlay(((PlaybackPage.OverlayCallback) this.target).page), true);
                return;
            case 10:
                ViewStates.setActive(PlaybackPage.getOverlay(((PlaybackPage.OverlayListener) this.target).outer), true);
                return;
            case 11:
                // Kinds 11 to 13 move focus to a presenter holder's view; kinds 12 and 13 do
                // nothing when the target is null.
                ItemPresenter.Holder itemHolder = (ItemPresenter.Holder) this.target;
                itemHolder.view.requestFocus();
                return;
            case 12:
                RowItemPresenter.Holder rowHolder = (RowItemPresenter.Holder) this.target;
                if (rowHolder != null) {
                    rowHolder.view.requestFocus();
                    return;
                }
                return;
            case 13:
                MenuItemPresenter.Holder menuHolder = (MenuItemPresenter.Holder) this.target;
                if (menuHolder != null) {
                    menuHolder.view.requestFocus();
                    return;
                }
                return;
            // Gives focus back to the view the fragment last stored as focused.
            case 14:
                ((FavHistoryFragment) this.target).lastFocusedView.requestFocus();
                return;
            case 15:
                HomeFragment.MenuCallback menuCallback = (HomeFragment.MenuCallback) this.target;
                // Feeds the row list's current position to the fragment's own select listener, so
                // selection handling runs again without user input.
                int selectedPosition = menuCallback.fragment.rowList.getSelectedPosition();
                HomeFragment homeFragment = menuCallback.fragment;
                homeFragment.selectListener.onItemSelected(homeFragment.rowList, selectedPosition);
                return;
            // Kinds 16 and 17 focus a fixed control of the owning MovieDetailsFragment: fullButton
            // and speedPanel.
            case 16:
                ((MovieDetailsFragment.PageListener) this.target).owner.fullButton.requestFocus();
                return;
            case 17:
                ((MovieDetailsFragment.PlaybackHandler) this.target).owner.speedPanel.requestFocus();
                return;
            case 18:
                KindLoadConsumer secondKindCallback = (KindLoadConsumer) this.target;
                // The saved index is applied as the selection first; the focus task is posted with
                // the same index and 4, so it runs only after this call returns.
                int index = secondKindCallback.owner.selectedSecondIndex.get();
                secondKindCallback.owner.secondList.setSelectedPosition(index);
                secondKindCallback.owner.secondList.post(new DelayedFocusRunnable(secondKindCallback, index, 4));
                return;
            case 19:
                MovieListConsumer videoListCallback = (MovieListConsumer) this.target;
                // Size minus one: 3 entries give 2, while an empty adapter gives -1 and takes the
                // else branch.
                int lastIndex = videoListCallback.owner.leanMenuAdapter.size() - 1;
                if (lastIndex >= 0) {
                    videoListCallback.owner.leanMenu.setSelectedPosition(lastIndex);
                    videoListCallback.owner.leanMenu.post(new DelayedFocusRunnable(videoListCallback, lastIndex, 5));
                    return;
                } else {
                    MoviesFragment moviesFragment = videoListCallback.owner;
                    // The flag is cleared before loadVideos(true), so one setting of
                    // pendingRefresh triggers one load.
                    if (moviesFragment.pendingRefresh) {
                        moviesFragment.pendingRefresh = false;
                        moviesFragment.loadVideos(true);
                        return;
                    }
                    return;
                }
            case 20:
                MoviesFragment.SecondKindListener firstKindCallback = (MoviesFragment.SecondKindListener) this.target;
                // Sets status 2 on the VodKind at the saved first-level index, then reselects that
                // index; each step reads selectedFirstIndex separately.
                MoviesFragment fragment = firstKindCallback.fragment;
                ((VodKind) fragment.firstKindAdapter.get(fragment.selectedFirstIndex.get())).setStatus(2);
                fragment.firstList.setSelectedPosition(fragment.selectedFirstIndex.get());
                return;
            case 21:
                ((MoviesFragment.VideoItemListener) this.target).fragment.lastKindView.requestFocus();
                return;
            case 22:
                ((PersonalCenterFragment) this.target).focusedView.requestFocus();
                return;
            case 23:
                // Probe the image host and record whether it answered successfully.
                String url = (String) this.target;
                // The target string is the URL; execute() below blocks the thread running this
                // until a reply or an I/O failure.
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                ArrayMap<String, String> headers = MGlideModule.headers;
                // Without MGlideModule headers the request is sent bare; otherwise each header is
                // copied onto it.
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                // try-with-resources closes the response. isSuccessful() becomes the host's OK
                // flag.
                try (Response response = MGlideModule.httpClient.newCall(requestBuilder.build()).execute()) {
                    HostUtil.Ins().setImgHostOk(response.isSuccessful());
                } catch (IOException ignored) {
                    // A network failure marks the host as not OK, the same as a reply outside the
                    // 2xx range.
                    HostUtil.Ins().setImgHostOk(false);
                }
                return;
            // A kind with no case of its own casts the target to ViewGroup and asks it for focus.
            default:
                ((ViewGroup) this.target).requestFocus();
                return;
        }
    }
}

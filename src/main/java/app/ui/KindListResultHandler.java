/*
 * Handles the results of a paged voice search on the search page. Action 0 receives one page of
 * movies and appends it. It then either requests the next page or, after the last page, builds the
 * kind filter row, shows all results and focuses the grid. Any other action receives the error and
 * clears the results. Both branches compare the captured requestId with searchRequestId, so
 * responses from an older search are dropped.
 */
package app.ui;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import app.vod.key.KeyBuilder;

public final class KindListResultHandler implements Consumer {
    public final int action;
    public final SearchPageFragment fragment;
    public final int requestId;
    public final String keyword;

    @Override
    public final void accept(Object obj) {
        int action = this.action;
        // This is passed as the result flag when the result adapter is empty; 1 is passed
        // otherwise.
        int noResults = 0;
        switch (action) {
            case 0:
                {
                    SearchPageFragment searchPageFragment = this.fragment;
                    int requestId = this.requestId;
                    String keyword = this.keyword;
                    List list = (List) obj;
                    // Pages from a superseded search fail this check and are ignored.
                    if (requestId == searchPageFragment.searchRequestId) {
                        searchPageFragment.allMovies.addAll(list);
                        KeyBuilder paging = searchPageFragment.voiceSearchRequest;
                        int currentPage = paging.page;
                        // For example, page 1 of 3 advances to page 2 and calls loadVoiceResults
                        // again. Only page 3 falls through to the filter build.
                        if (currentPage < paging.pageCount) {
                            paging.page = currentPage + 1;
                            searchPageFragment.loadVoiceResults(requestId, keyword);
                        } else {
                            // All pages loaded: build one filter per kind that has results
                            searchPageFragment.filterList.removeAllViews();
                            // The all filter takes slot 0 with kind id -1. Its label is the all
                            // string followed by the total count in parentheses.
                            searchPageFragment.addKindFilter(searchPageFragment.getString(R.string.all) + "("
                                    + searchPageFragment.allMovies.size() + ")", -1, 0);
                            SparseIntArray kindCounts = new SparseIntArray();
                            for (VodMovie movie : (ArrayList<VodMovie>) searchPageFragment.allMovies) {
                                // Type ids that parse to zero or less are not counted, so those
                                // movies appear only under the all filter.
                                int kindId = searchPageFragment.parseTypeId(movie.getTypeId());
                                if (kindId > 0) {
                                    kindCounts.put(kindId, kindCounts.get(kindId, 0) + 1);
                                }
                            }
                            // Kind filters start at slot 1, and only kinds with at least one
                            // result get a slot, so the slots stay contiguous.
                            int filterIndex = 1;
                            for (VodKind kind : (ArrayList<VodKind>) searchPageFragment.kinds) {
                                int kindId = searchPageFragment.parseTypeId(kind.getTypeId());
                                int count = kindCounts.get(kindId, 0);
                                if (count > 0) {
                                    // The label uses the UI name, or the plain name when the UI
                                    // name is empty, followed by the count in parentheses. For
                                    // example, a kind named Drama with 4 hits gives Drama(4).
                                    searchPageFragment.addKindFilter(new StringBuilder()
                                            .append(TextUtils.isEmpty(kind.getUiName()) ? kind.getName()
                                            : kind.getUiName()).append("(").append(count).append(")").toString(), kindId, filterIndex);
                                    filterIndex++;
                                }
                            }
                            // Selecting slot 0 and filtering with -1 shows the full list.
                            searchPageFragment.selectedFilterIndex = 0;
                            searchPageFragment.updateFilterSelection();
                            searchPageFragment.filterMoviesByType(-1);
                            searchPageFragment.updateResultHeader(keyword,
                                    searchPageFragment.resultAdapter.size() != 0 ? 1 : noResults, searchPageFragment.resultCount);
                            searchPageFragment.hideLoading();
                            // Clearing the subscription field marks the load as finished.
                            searchPageFragment.movieLoadSubscription = null;
                            if (searchPageFragment.resultAdapter.size() > 0) {
                                // After 80 ms, PendingViewAction 7 moves focus to the first result
                                // when the list is unfiltered.
                                searchPageFragment.resultGrid.postDelayed(new PendingViewAction(searchPageFragment, 7), 80L);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    SearchPageFragment searchPageFragment = this.fragment;
                    int requestId = this.requestId;
                    String keyword = this.keyword;
                    Throwable error = (Throwable) obj;
                    // On an error for the current search, loading ends, the results are cleared
                    // and the header shows zero results.
                    if (requestId == searchPageFragment.searchRequestId) {
                        searchPageFragment.hideLoading();
                        searchPageFragment.movieLoadSubscription = null;
                        searchPageFragment.resultAdapter.clear();
                        searchPageFragment.updateResultHeader(keyword, 0, 0);
                    }
                    return;
                }
        }
    }

    public KindListResultHandler(SearchPageFragment searchPageFragment, int requestId, String keyword, int action) {
        this.action = action;
        this.fragment = searchPageFragment;
        this.requestId = requestId;
        this.keyword = keyword;
    }
}

/*
 * Handles search results and search errors for the search page, with mode choosing which. Each
 * callback carries the request id it was created with and acts only while that id equals
 * host.searchRequestId. isAppend chooses between adding results to the end and replacing the list.
 */
package app.ui;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 搜索结果（mode 0）与搜索出错（其他 mode）的回调
 */
public final class ListLoadCallback implements Consumer {
    public final int mode;
    public final SearchPageFragment host;

    public ListLoadCallback(SearchPageFragment host, int requestId, boolean isAppend, int mode) {
        this.mode = mode;
        this.host = host;
        this.requestId = requestId;
        this.isAppend = isAppend;
    }

    public final int requestId;
    public final boolean isAppend;

    @Override
    public final void accept(Object o) {
        int i = this.mode;
        int index = 0;
        switch (i) {
            case 0:
                SearchPageFragment host = this.host;
                int tokenId = this.requestId;
                boolean isAppend = this.isAppend;
                List items = (List) o;
                if (tokenId == host.searchRequestId) {
                    if (isAppend) {
                        host.resultAdapter.addAll(host.resultAdapter.size(), items);
                    } else {
                        host.resultAdapter.clear();
                        host.resultAdapter.addAll(0, items);
                    }
                    // The total comes from searchRequest.count, not the list size, and is stored
                    // under the selected type id before the kind filters are refreshed.
                    host.resultCount = host.searchRequest.count;
                    int id = host.getSelectedTypeId();
                    host.filterCounts.put(id, host.resultCount);
                    host.refreshKindFilters();
                    String key = host.searchEditText.getText().toString();
                    // The header index is the selected grid position plus one, or 1 when there is
                    // no grid or no selection; an empty result keeps 0, e.g. selected position 4
                    // gives 5.
                    if (host.resultAdapter.size() != 0) {
                        int position = host.resultGrid == null ? -1 : host.resultGrid.getSelectedPosition();
                        index = position >= 0 ? position + 1 : 1;
                    }
                    host.updateResultHeader(key, index, host.resultCount);
                    return;
                }
                return;
            default:
                SearchPageFragment host2 = this.host;
                int tokenId2 = this.requestId;
                boolean isAppend2 = this.isAppend;
                Throwable throwable = (Throwable) o;
                if (tokenId2 == host2.searchRequestId) {
                    // Only a failed first page clears results and zeroes the counts; a failed
                    // append keeps what is shown, and both hide loading and drop
                    // movieLoadSubscription.
                    if (!isAppend2) {
                        host2.resultAdapter.clear();
                        host2.resultCount = 0;
                        host2.filterCounts.put(host2.getSelectedTypeId(), 0);
                        host2.refreshKindFilters();
                        host2.updateResultHeader(host2.searchEditText.getText().toString(), 0, 0);
                    }
                    host2.hideLoading();
                    host2.movieLoadSubscription = null;
                    return;
                }
                return;
        }
    }
}

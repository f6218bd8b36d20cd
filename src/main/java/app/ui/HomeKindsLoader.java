/*
 * Rx source that builds the home page's kind list. Top-level kinds from KindHelper get a content
 * layout type from two resource name lists. Header kinds built from three parallel resource arrays
 * are then inserted at the front. If the host's kind adapter already has items it completes
 * without emitting, and an empty top-level list is emitted as is, with no header kinds.
 */
package app.ui;

import android.content.res.Resources;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.Arrays;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class HomeKindsLoader implements ObservableOnSubscribe<List<VodKind>> {
    public final HomeFragment host;

    public HomeKindsLoader(HomeFragment host) {
        this.host = host;
    }

    @Override
    public final void subscribe(ObservableEmitter<List<VodKind>> e) {
        // Completing without onNext leaves downstream consumers nothing to apply, so the adapter
        // keeps its current contents.
        if (this.host.kindAdapter.size() > 0) {
            if (!e.isDisposed()) {
                e.onComplete();
            }
            return;
        }

        Resources res = this.host.getResources();
        List<String> movieLayoutKinds = Arrays.asList(res.getStringArray(R.array.home_page_ex_kind_movies_content_layout_type_arr));

        List<String> varietyShowLayoutKinds = Arrays.asList(res.getStringArray(R.array.home_page_ex_kind_variety_show_content_layout_type_arr));

        List<VodKind> wkinds = KindHelper.Ins().getPKinds();

        int futKindSize = wkinds.size();
        int i = 0;
        if (futKindSize <= 0) {
            e.onNext(wkinds);
            e.onComplete();
            return;
        }

        // A name in the movies array gives layout type 2, in the variety show array 3, anything
        // else 1; a name in both lists gets 2 because the movies list is checked first.
        for (int index = 0; index < futKindSize; index++) {
            VodKind vodKind = wkinds.get(index);
            String uiName = vodKind.getName();

            if (movieLayoutKinds.contains(uiName)) {
                vodKind.setContentLayoutType(2);
            } else if (varietyShowLayoutKinds.contains(uiName)) {
                vodKind.setContentLayoutType(3);
            } else {
                vodKind.setContentLayoutType(1);
            }
        }

        String[] uiNames = res.getStringArray(R.array.home_page_ex_header_kind_ui_name_arr);
        String[] serNames = res.getStringArray(R.array.home_page_ex_header_kind_ser_name_arr);
        String[] typeIds = res.getStringArray(R.array.home_page_ex_header_kind_type_id_arr);
        // Header kind i takes layoutTypes[i], so the first gets 1 and the second 4; uiNames and
        // serNames are read at the same index as typeIds.
        int[] layoutTypes = new int[]{1, 4};
        int length = typeIds.length;
        for (i = 0; i < length; i++) {
            VodKind vodKind = new VodKind();

            vodKind.setName(serNames[i]);
            vodKind.setUiName(uiNames[i]);
            vodKind.setTypeId(typeIds[i]);
            vodKind.setStatus(2);
            vodKind.setContentLayoutType(layoutTypes[i]);
            // Inserting at index i keeps header kinds in resource order ahead of the top-level
            // kinds, e.g. headers H0, H1 and kinds K0, K1 give H0, H1, K0, K1; the list returned
            // by getPKinds is changed in place.
            wkinds.add(i, vodKind);

        }
        e.onNext(wkinds);
        e.onComplete();
    }
}

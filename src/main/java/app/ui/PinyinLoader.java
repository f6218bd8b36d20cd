/*
 * Prepares the search page's keyboards and handles the result, with mode choosing the consumer
 * role. subscribe builds the pinyin and zhuyin key rows from string arrays and fills
 * host.pinyinMap from zhuyin to pinyin. It then emits whether the system language is anything
 * other than zh-TW. Mode 0 loads kinds, mode 2 applies the flag as full pinyin mode, and other
 * modes treat the value as an error; mode 2 and the error case clear loadSubscription.
 */
package app.ui;

import android.content.res.Resources;

import com.timi.tv.s703.R;
import com.vod.utils.VodUtils;

import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class PinyinLoader implements Consumer, ObservableOnSubscribe {
    public final int mode;
    public final SearchPageFragment host;

    public PinyinLoader(SearchPageFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        SearchPageFragment host = this.host;
        int zeroValue = SearchPageFragment.ZERO_VALUE;
        Resources r = host.getResources();
        String[] pys = r.getStringArray(R.array.pinyin_arr);
        ArrayList<Object> pyKeys = new ArrayList<>(pys.length);
        Collections.addAll(pyKeys, pys);
        host.pyKeyRow = new androidx.leanback.widget.ArrayObjectAdapter(host.keyPresenter);
        host.pyKeyRow.addAll(0, pyKeys);

        String[] zys = r.getStringArray(R.array.zhuyin_arr);
        String[] zypys = r.getStringArray(R.array.zhuyin_pinyin_arr);
        ArrayList<Object> zyKeys = new ArrayList<>(zys.length);
        // Pairs stop at the shorter array, so extra entries in either are ignored, e.g. 37 zhuyin
        // and 36 pinyin entries give 36 keys and 36 map entries.
        int size = Math.min(zys.length, zypys.length);
        for (int pos = 0; pos < size; pos++) {
            host.pinyinMap.put(zys[pos], zypys[pos]);
            zyKeys.add(zys[pos]);
        }
        host.zyKeyRow = new androidx.leanback.widget.ArrayObjectAdapter(host.keyPresenter);
        host.zyKeyRow.addAll(0, zyKeys);

        // true selects pinyin; only the exact language string zh-TW selects zhuyin.
        boolean isPY = !VodUtils.getSysLanguage(null).equals("zh-TW");

        // Disposal only skips the emission; the key rows and map are already assigned on the host.
        if (!emitter.isDisposed()) {
            emitter.onNext(isPY);
            emitter.onComplete();
        }
    }

    // mode 0：加载分类；mode 2：应用输入模式；其他：加载出错
    @Override
    public final void accept(Object o) {
        switch (mode) {
            case 0: {
                // Mode 0 ignores the emitted flag and only starts loading kinds.
                Boolean isPY = (Boolean) o;
                int zeroValue = SearchPageFragment.ZERO_VALUE;
                host.loadKinds();
                break;
            }
            case 2: {
                Boolean isPY = (Boolean) o;
                int zeroValue = SearchPageFragment.ZERO_VALUE;
                host.pyFullMode = isPY;
                host.updateInputModeRow();
                host.loadSubscription = null;
                break;
            }
            default: {
                Throwable throwable = (Throwable) o;
                host.loadSubscription = null;
                break;
            }
        }
    }
}

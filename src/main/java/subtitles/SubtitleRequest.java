/*
 * Runs SubtitleLoader.load as the body of an Observable. It emits the single SubtitleInfo and
 * completes, unless the subscriber is already gone. The load blocks on the network, so the request
 * has to be subscribed on a background scheduler.
 */
package subtitles;

import android.content.Context;

import java.util.Map;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Loads the subtitle in one language for one episode (numbered from 1) of a movie and emits it
 * once.
 */
public final class SubtitleRequest implements ObservableOnSubscribe<SubtitleInfo> {
    public final String language;
    public final int episode;
    public final int vodId;
    public final Context context;
    public final Map<String, String> headers;

    public SubtitleRequest(String language, int episode, int vodId, Context context, Map<String, String> headers) {
        this.language = language;
        this.episode = episode;
        this.vodId = vodId;
        this.context = context;
        this.headers = headers;
    }

    @Override
    public void subscribe(ObservableEmitter<SubtitleInfo> emitter) throws Exception {
        // An IOException thrown here leaves subscribe, and RxJava's create passes it to onError.
        SubtitleInfo info = SubtitleLoader.getInstance().load(context, language, episode, vodId, headers);
        // If the subscriber left during the download, nothing is emitted, but the file stays
        // written.
        if (!emitter.isDisposed()) {
            emitter.onNext(info);
            emitter.onComplete();
        }
    }
}

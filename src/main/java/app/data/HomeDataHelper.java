/*
 * Loads the home data on an io thread. store() first refreshes the kind tree with scanKinds. It
 * then finds the top-level kind whose name equals the movie kind string, asks for one page of
 * TOPIC_SIZE of its movies, and writes them under the key of the same request builder. call()
 * sends the broadcast whether or not movies were found; an exception from store skips the
 * broadcast and reaches the subscriber as an error.
 */
package app.data;

import android.content.Context;
import android.content.Intent;

import com.timi.tv.s703.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.util.List;
import java.util.concurrent.Callable;

import app.vod.key.KeyBuilder;
import app.vod.tag.MovieTagHelper;
import auth.AuthManager;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The home pages' data from the server: the kind tree (kept for the next run) and the
 * recommended movies of the movie kind (R.string.kind_val_dy / topic_ser_recommend), stored in the
 * local store under their topic key, where the simple home page's banner and the details page's
 * recommendations read them. Once stored, "action.op.home.cache.updated" is sent within the app.
 */
public final class HomeDataHelper {
    public static final String PAGE_CODE = "1-1-33";
    /**
     * How many movies of the movie kind the topic keeps.
     */
    public static final int TOPIC_SIZE = 12;

    private static volatile HomeDataHelper instance;

    public static HomeDataHelper getInstance() {
        // Double-checked locking: the volatile field publishes the fully built instance, and the
        // lock is taken only while it is still null.
        if (instance == null) {
            synchronized (HomeDataHelper.class) {
                if (instance == null) {
                    instance = new HomeDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The request the topic is stored under (its toSql() key) for context's strings.
     */
    public static KeyBuilder topicRequest(Context context) {
        KeyBuilder request = new KeyBuilder();
        request.pageCode = PAGE_CODE;
        request.pageName = HomeDataHelper.class.getSimpleName();
        request.sort = context.getString(R.string.topic_ser_recommend);
        request.kindName = context.getString(R.string.kind_val_dy);
        return request;
    }

    /**
     * Loads the kinds and the topic on the io scheduler; emits true when the topic got movies
     * (the banner is to be read again), false when the server has no such kind or movies.
     */
    public Observable<Boolean> load(Context context) {
        // Only the application context goes into the task, so a running load does not keep the
        // calling page's context alive.
        final Context app = context.getApplicationContext();
        return Observable.fromCallable(new LoadTask(app)).subscribeOn(Schedulers.io());
    }

    public static final class LoadTask implements Callable<Boolean> {
        public final Context context;

        public LoadTask(Context context) {
            this.context = context;
        }

        /**
         * Stores the home data, then tells a shown home page (CacheUpdateReceiver) that the home
         * cache changed.
         */
        @Override
        public Boolean call() throws Exception {
            Boolean bannerChanged = store();
            // setPackage limits the broadcast to this app; it goes out on false too, because the
            // kinds were still refreshed.
            context.sendBroadcast(new Intent("action.op.home.cache.updated").setPackage(context.getPackageName()));
            return bannerChanged;
        }

        public Boolean store() throws Exception {
            KeyBuilder request = topicRequest(context);
            AuthManager auth = AuthManager.getInstance();
            // blockingFirst waits on this io thread for the kind scan, so getPKinds below sees the
            // new tree; a failed scan throws out of store.
            MovieTagHelper.getInstance().scanKinds(auth, context, request, true).blockingFirst();
            VodKind movieKind = null;
            for (VodKind kind : KindHelper.Ins().getPKinds()) {
                if (kind.getName().equals(request.kindName)) {
                    movieKind = kind;
                    break;
                }
            }
            // With no top-level kind of that name, nothing is stored and false is returned.
            if (movieKind == null) {
                return false;
            }
            // These fields are added to the builder from topicRequest before toSql is called, so
            // the storage key is computed from the complete request.
            request.requestMode = 3;
            request.paged = true;
            request.pageSize = TOPIC_SIZE;
            request.put(movieKind.getJsonFieldName(), movieKind.getJsonFieldValue());
            List<VodMovie> movies = MovieTagHelper.getInstance().scanMovies(auth, context, request).blockingFirst();
            VodTagDBMgr.init(context).insertMovies(request.toSql(), movies);
            // An empty list is still written under the key; only the return value tells the caller
            // that no movies came.
            return !movies.isEmpty();
        }
    }
}

/*
 * Runs as the body of an Observable that decides whether to call TokenService. It then checks
 * UsrInfo.tokenExpired again and emits UsrInfo, or fails with the server's message. Any mode other
 * than MODE_CACHED always asks the server.
 */
package token;

import android.content.Context;

import com.linklib.data.UsrInfo;

import java.io.IOException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits UsrInfo once it holds a valid token. In MODE_CACHED a token still valid is used as it is;
 * otherwise, or when it has expired, a new one is asked. No token is an error.
 */
public final class TokenTask implements ObservableOnSubscribe<UsrInfo> {
    public static final int MODE_CACHED = 1;

    public final TokenService service;
    public final Context context;
    public final int mode;

    public TokenTask(TokenService service, Context context, int mode) {
        this.service = service;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void subscribe(ObservableEmitter<UsrInfo> emitter) throws Exception {
        UsrInfo info = UsrInfo.Ins();
        String msg = "";
        // In MODE_CACHED with a valid token, no request is made and msg stays "".
        if (mode != MODE_CACHED || info.tokenExpired()) {
            // An exception from the request leaves subscribe, and RxJava sends it to onError.
            msg = service.requestToken(context);
        }
        if (emitter.isDisposed()) {
            return;
        }
        // The expiry is checked again after the request, so a need-pay answer that stored no valid
        // token fails with the server's message.
        if (info.tokenExpired()) {
            emitter.onError(new IOException(msg));
            return;
        }
        emitter.onNext(info);
        emitter.onComplete();
    }
}

/*
 * Takes an encrypted id out of a scheme string and asks the server to decrypt it through
 * RxSvcResource, passing the result or error to the caller's callbacks. The constructor keeps the
 * text after the first "id=" marker. requestFriendsId starts the decryption request, or, when
 * there is nothing to decrypt or an id is already cached, passes the cached value straight to
 * onSuccess.
 */
package com.samsung.android.mateagent.interact.friends;

import android.content.Context;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.RxSvcResource;
import com.samsung.android.matecommon.model.logic.services.subscription.DecryptionResponse;
import com.samsung.android.matecommon.model.logic.services.subscription.DecryptionRequest;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.function.Consumer;

public final class FriendsIdLoader {
    /**
     * Stays null when the constructor rejects the scheme; requestFriendsId then takes the cached
     * branch.
     */
    private String encryptedId = null;
    private String cachedId = null;
    private String pendingId = null;

    private RxSvcResource svcResource;
    private Logger mLogUtil;
    public Disposable subscription;

    public FriendsIdLoader(Logger logUtil, String schemeString) {
        mLogUtil = logUtil;

        // A null scheme string throws here, since contains is called on it.
        if(!schemeString.contains("id=")){
            Logger.error("FriendsIDEncrypted", "schemes are wrong");
            return;
        }
        // Parse
        String[] contents = schemeString.split("id=");
        // split drops trailing empty strings, so "x?id=" yields one element and is rejected. With
        // "x?id=a&id=b" the parts are "x?", "a&" and "b", and only "a&" is kept.
        if (contents.length < 2 || contents[0] == null || contents[1] == null) {
            Logger.error("FriendsIDEncrypted", "schemes are wrong");
            return;
        }
        encryptedId = contents[1];
    }

    public final boolean requestFriendsId(Context context,
                                          Consumer<String> onSuccess,
                                          Consumer<Throwable> onError) {
        // The network path runs only when there is an encrypted id and no cached one.
        if((!Strings.isNullOrEmpty(encryptedId)) && Strings.isNullOrEmpty(cachedId)) {
            ServiceConfig config = EnfRequestOption.getInstance();
            svcResource = new RxSvcResource(context, HttpServices.createDefaultService(), config, false);
            Single<DecryptionResponse> obs = (encryptedId == null) ? null : svcResource.resourceApi.getId(svcResource.config.buildHeaders(svcResource.mContext, 2), new DecryptionRequest(encryptedId), 101);

            // The request runs on the io scheduler and its result is delivered on the main
            // thread. Callers own the returned subscription and must
            // dispose it.
            subscription = obs
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(e -> deliverResult(onSuccess, e),
                                   e -> deliverError(onError, e));

            return true;
        } else {
            // The cached value, which may be null, is delivered synchronously on the caller's
            // thread. Both branches report true.
            Logger.warn("FriendsIDEncrypted", " friendsID = "+ Logger2.mask(cachedId));
            onSuccess.accept(cachedId);
            return true;
        }
    }

    /**
     * A null response calls neither callback.
     */
    private static void deliverResult(Consumer<String> onSuccess, DecryptionResponse data) throws Exception {
        if(data != null) {
            onSuccess.accept(data.decryptedId);
        }
    }

    /**
     * Runs on the main thread through observeOn, logging the error before handing it to onError.
     */
    private void deliverError(Consumer<Throwable> onError, Throwable e) throws Exception {
        Logger.error("FriendsIDEncrypted", "onError "+ e.getLocalizedMessage());
        onError.accept(e);
    }

}

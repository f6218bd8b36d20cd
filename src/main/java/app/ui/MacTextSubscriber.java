/*
 * Serves two roles in a home-page pipeline: as an ObservableOnSubscribe it builds the MAC text,
 * and as a Consumer it handles results according to taskType. taskType 0 reads the value as a
 * Boolean, loads the banner when it is TRUE and refreshes MGlideModule whenever the page is added.
 * Any other taskType writes the value into macView as text.
 */
package app.ui;

import com.linklib.utils.NetType;
import com.timi.tv.s703.R;
import com.views.MGlideModule;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class MacTextSubscriber
        implements Consumer, ObservableOnSubscribe
{
    public final int taskType;
    public final HomeSimpleFragment owner;

    public MacTextSubscriber(HomeSimpleFragment _owner, int _taskType)
    {
        taskType = _taskType;
        owner = _owner;
    }

    @Override
    public void accept(Object obj)
    {
        switch (taskType)
        {
            case 0:
            {
                Boolean resp = (Boolean)obj;
                int targetSdkVersion = HomeSimpleFragment.sdkVersion;
                // Nothing happens unless owner.isAdded() is true.
                if (owner.isAdded())
                {
                    if (Boolean.TRUE.equals(resp))
                    {
                        owner.loadBanner();
                    }
                    MGlideModule.refresh();
                }
            }break;

            default:
            {
                owner.macView.setText((String)obj);
            }break;
        }
    }

    @Override
    public void subscribe(ObservableEmitter emitter)
    {
        int targetSdkVersion = HomeSimpleFragment.sdkVersion;
        // A disposed emitter gets nothing, not even onComplete. When macView already holds text,
        // only onComplete is sent, so the consumer does not run again and the text is not rebuilt.
        if (!emitter.isDisposed())
        {
            if (owner.macView.length() <= 0)
            {
                int id = R.string.home_simple_page_mac_fmt;
                String msg = owner.getString(id, NetType.ETH.getMac(owner.getContext()).toLowerCase());
                emitter.onNext(msg);
            }
            emitter.onComplete();
        }
    }
}

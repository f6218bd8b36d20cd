package app.ui;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.List;
import java.util.Objects;

import app.reactive.Emitter;
import app.reactive.OnSubscribe;
import app.reactive.create.Emitters.Sink;

/**
 * Emits the second-level kinds for the selected first kind, headed by a "latest updates" entry.
 */
public final class KindListSubscriber implements OnSubscribe<List<VodKind>>
{
	public final MoviesFragment fragment;
	
	@Override
	public final void subscribe(Emitter<List<VodKind>> emitter)
	{
		int selected;
		// With the selection outside the adapter's range the stream completes without emitting.
		if (((selected = this.fragment.selectedFirstIndex.get()) >= 0 && selected < this.fragment.firstKindAdapter.c()))
		{
			List<VodKind> kinds = KindHelper.Ins().getAreaCache(this.fragment.currentFirstKind.getName());
			// The "latest updates" entry always leads the list.
			VodKind latest = new VodKind();
			latest.setName(this.fragment.s(R.string.latest_updates));
			latest.setUiName(latest.getName());
			// The added entry gets status 2, unlike the selected entry, which gets 0.
			latest.setStatus(2);
			kinds.add(0, latest);
			List<VodKind> childKinds = KindHelper.Ins().getCKinds(this.fragment.currentFirstKind.getName());
			// secondKindIndex is -1 when the current second kind is not among the child kinds.
			this.fragment.secondKindIndex = childKinds.indexOf(this.fragment.currentSecondKind);
			childKinds.toString();
			kinds.toString();
			Objects.toString((VodKind) this.fragment.firstKindAdapter.a(selected));
			Objects.toString(this.fragment.currentSecondKind);
			
			if (kinds.isEmpty())
			{
				this.fragment.currentSecondKind = null;
				this.fragment.selectedSecondIndex.set(-1);
				
				if (!((Sink) emitter).isDisposed())
				{
					((Sink) emitter).onNext(kinds);
					((Sink) emitter).onComplete();
				}
			}
			else
			{
				// With no second kind chosen, the current one is kept if present, otherwise the
				// first entry, the "latest updates" entry, is selected.
				if (this.fragment.noSecondKind)
				{
					int index;
					if ((index = kinds.indexOf(this.fragment.currentSecondKind)) < 0)
					{
						index = 0;
					}
					
					kinds.get(index).setStatus(0);
					fragment.selectedSecondIndex.set(index);
					fragment.currentSecondKind = kinds.get(index);
				}
				
				int i = 0;
				
				// Every entry, including the added one, gets the fragment's presenter.
				for (int size = kinds.size(); i < size; ++i)
				{
					kinds.get(i).setPresenter(this.fragment.kindPresenter);
				}
				
				if (!((Sink) emitter).isDisposed())
				{
					((Sink) emitter).onNext(kinds);
					((Sink) emitter).onComplete();
				}
			}
		}
		else
		{
			((Sink) emitter).onComplete();
		}
	}
	
	public KindListSubscriber(MoviesFragment fragment)
	{
		this.fragment = fragment;
	}
}

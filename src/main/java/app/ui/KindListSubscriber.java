/*
 * Builds the list of second-level kinds for the first-level kind selected in MoviesFragment and
 * emits it once. It reads the cached area kinds, puts a "latest updates" entry first and records
 * where the current second kind sits among the child kinds. It then syncs the fragment's
 * second-kind selection and attaches the fragment's presenter to each item before emitting. An
 * out-of-range selection completes without a value.
 */
package app.ui;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;
import com.vod.helpers.KindHelper;

import java.util.List;
import java.util.Objects;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class KindListSubscriber implements ObservableOnSubscribe<List<VodKind>>
{
	public final MoviesFragment fragment;
	
	@Override
	public final void subscribe(ObservableEmitter<List<VodKind>> emitter)
	{
		int selected;
		// Guards against no selection, such as -1, and against an index at or past the adapter's
		// size.
		if (((selected = this.fragment.selectedFirstIndex.get()) >= 0 && selected < this.fragment.firstKindAdapter.size()))
		{
			List<VodKind> kinds = KindHelper.Ins().getAreaCache(this.fragment.currentFirstKind.getName());
			// The "latest updates" entry always leads the list.
			VodKind latest = new VodKind();
			latest.setName(this.fragment.getString(R.string.latest_updates));
			latest.setUiName(latest.getName());
			latest.setStatus(2);
			kinds.add(0, latest);
			List<VodKind> childKinds = KindHelper.Ins().getCKinds(this.fragment.currentFirstKind.getName());
			// indexOf yields -1 when the current second kind is not among the child kinds.
			this.fragment.pendingIndex = childKinds.indexOf(this.fragment.currentSecondKind);
			childKinds.toString();
			kinds.toString();
			Objects.toString((VodKind) this.fragment.firstKindAdapter.get(selected));
			Objects.toString(this.fragment.currentSecondKind);
			
			if (kinds.isEmpty())
			{
				this.fragment.currentSecondKind = null;
				this.fragment.selectedSecondIndex.set(-1);
				
				if (!emitter.isDisposed())
				{
					emitter.onNext(kinds);
					emitter.onComplete();
				}
			}
			else
			{
				if (this.fragment.noSecondKind)
				{
					int index;
					// A current second kind that is not in the list falls back to index 0, the
					// "latest updates" entry.
					if ((index = kinds.indexOf(this.fragment.currentSecondKind)) < 0)
					{
						index = 0;
					}
					
					kinds.get(index).setStatus(0);
					fragment.selectedSecondIndex.set(index);
					fragment.currentSecondKind = kinds.get(index);
				}
				
				int i = 0;
				
				for (int size = kinds.size(); i < size; ++i)
				{
					// Every item, including the added entry, gets the fragment's presenter.
					kinds.get(i).setPresenter(this.fragment.kindPresenter);
				}
				
				// The fragment fields above are already changed even when the emitter has been
				// disposed.
				if (!emitter.isDisposed())
				{
					emitter.onNext(kinds);
					emitter.onComplete();
				}
			}
		}
		else
		{
			emitter.onComplete();
		}
	}
	
	public KindListSubscriber(MoviesFragment fragment)
	{
		this.fragment = fragment;
	}
}

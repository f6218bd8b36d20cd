package app.ui;

import android.view.View;

import com.models.vod.base.BaseActivity;
import com.vod.db.datas.VodMovie;

import app.adapter.BannerAdapter;
import launcher.PlaybackLauncher;

/**
 * Each tab records its own view as anchorView before navigating.
 */
public final class TabClickListener implements View.OnClickListener
{
	public final int tabIndex;
	
	public final HomeSimpleFragment fragment;
	
	@Override
	public final void onClick(View v)
	{
		switch (this.tabIndex)
		{
			// The anchor is set even when no adapter or no movie exists for the current banner
			// page; then nothing opens.
			case 0:
				HomeSimpleFragment fragment1 = this.fragment;
				
				fragment1.anchorView = fragment1.bannerRoot;
				
				BannerAdapter adapter = fragment1.bannerAdapter;
				if (adapter != null)
				{
					VodMovie movie = adapter.getItem(fragment1.bannerPager.getCurrentItem());
					if (movie != null)
					{
						((BaseActivity) fragment1.getActivity()).changeFragmentAnim(new MovieDetailsFragment(movie));
					}
				}
				
				return;
			case 1:
				fragment1 = this.fragment;
				fragment1.anchorView = fragment1.infoLayout;
				((BaseActivity) fragment1.getActivity()).changeFragmentAnim(new PersonalCenterFragment());
				return;
			case 2:
				fragment1 = this.fragment;
				fragment1.anchorView = fragment1.liveItem;
				PlaybackLauncher.startLive(fragment1.getContext());
				return;
			case 3:
				fragment1 = this.fragment;
				fragment1.anchorView = fragment1.playbackItem;
				PlaybackLauncher.startPlayback(fragment1.getContext());
				return;
			case 4:
				fragment1 = this.fragment;
				fragment1.anchorView = fragment1.favItem;
				PlaybackLauncher.sendAction(fragment1.getContext(), "action.op.history");
				return;
			// Every index other than 0 to 4 opens search.
			default:
				fragment1 = this.fragment;
				fragment1.anchorView = fragment1.searchItem;
				PlaybackLauncher.startSearch(fragment1.getContext());
				return;
		}
	}
	
	public TabClickListener(HomeSimpleFragment fragment, int tabIndex)
	{
		this.tabIndex = tabIndex;
		this.fragment = fragment;
	}
}

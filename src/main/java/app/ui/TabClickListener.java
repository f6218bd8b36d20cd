/*
 * Click handler for the home screen's entries, with tabIndex choosing the action. Each case first
 * records its view as the fragment's anchorView, then opens a movie detail or personal center
 * fragment, or starts live, playback, history or search through PlaybackLauncher. Any index
 * outside 0 to 4 falls to search.
 */
package app.ui;

import android.view.View;

import com.models.vod.base.BaseActivity;
import com.vod.db.datas.VodMovie;

import app.adapter.BannerAdapter;
import launcher.PlaybackLauncher;

public final class TabClickListener implements View.OnClickListener
{
	public final int tabIndex;
	
	public final HomeSimpleFragment fragment;
	
	@Override
	public final void onClick(View v)
	{
		switch (this.tabIndex)
		{
			case 0:
				HomeSimpleFragment home = this.fragment;
				
				// anchorView is set even when no movie ends up being opened.
				home.anchorView = home.bannerRoot;
				
				BannerAdapter adapter = home.bannerAdapter;
				if (adapter != null)
				{
					// Opens the movie on the banner's current page; with no adapter or no item
					// there, nothing opens.
					VodMovie movie = adapter.getItem(home.bannerPager.getCurrentItem());
					if (movie != null)
					{
						((BaseActivity) home.getActivity()).changeFragmentAnim(new MovieDetailsFragment(movie));
					}
				}
				
				return;
			case 1:
				// The host activity must be a BaseActivity, or the cast below throws.
				home = this.fragment;
				home.anchorView = home.infoLayout;
				((BaseActivity) home.getActivity()).changeFragmentAnim(new PersonalCenterFragment());
				return;
			case 2:
				home = this.fragment;
				home.anchorView = home.liveItem;
				PlaybackLauncher.startLive(home.getContext());
				return;
			case 3:
				home = this.fragment;
				home.anchorView = home.playbackItem;
				PlaybackLauncher.startPlayback(home.getContext());
				return;
			case 4:
				home = this.fragment;
				home.anchorView = home.favItem;
				PlaybackLauncher.sendAction(home.getContext(), "action.op.history");
				return;
			default:
				home = this.fragment;
				home.anchorView = home.searchItem;
				PlaybackLauncher.startSearch(home.getContext());
				return;
		}
	}
	
	public TabClickListener(HomeSimpleFragment fragment, int tabIndex)
	{
		this.tabIndex = tabIndex;
		this.fragment = fragment;
	}
}

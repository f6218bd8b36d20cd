/*
 * Opens a MoviesFragment for one VodKind through the hosting BaseActivity, after first recording
 * on HomeSimpleFragment which home view is the anchor for that kind. kindIndex picks the anchor: 0
 * to 4 map to itemViews[5] to itemViews[9], 5 maps to movieItem, 6 to 9 map to itemViews[0] to
 * itemViews[3], and any other value maps to itemViews[4]. FocusRequestRunnable with taskType 0
 * then requests focus on that anchorView.
 */
package app.ui;

import android.view.View;

import com.models.vod.base.BaseActivity;
import com.vod.db.datas.VodKind;

public final class KindClickListener
        implements View.OnClickListener
{
    public final int kindIndex;
    public final HomeSimpleFragment pageHolder;
    public final VodKind kind;

    public KindClickListener(HomeSimpleFragment _pageHolder, VodKind _kind, int _kindIndex)
    {
        kindIndex = _kindIndex;
        pageHolder = _pageHolder;
        kind = _kind;
    }

    @Override
    public void onClick(View v)
    {
        // For example, kindIndex 7 stores itemViews[1]. Indices 0 to 4 reach itemViews[9], so
        // itemViews needs at least ten entries.
        switch (kindIndex)
        {
        case 0:
        {
            pageHolder.anchorView = pageHolder.itemViews[5];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 1:
        {
            pageHolder.anchorView = pageHolder.itemViews[6];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 2:
        {
            pageHolder.anchorView = pageHolder.itemViews[7];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 3:
        {
            pageHolder.anchorView = pageHolder.itemViews[8];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 4:
        {
            pageHolder.anchorView = pageHolder.itemViews[9];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 5:
        {
            pageHolder.anchorView = pageHolder.movieItem;
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 6:
        {
            pageHolder.anchorView = pageHolder.itemViews[0];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 7:
        {
            pageHolder.anchorView = pageHolder.itemViews[1];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 8:
        {
            pageHolder.anchorView = pageHolder.itemViews[2];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        case 9:
        {
            pageHolder.anchorView = pageHolder.itemViews[3];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;

        // Catches every index outside 0 to 9, negatives included.
        default:
        {
            pageHolder.anchorView = pageHolder.itemViews[4];
            ((BaseActivity)(pageHolder.getActivity())).changeFragmentAnim(new MoviesFragment(kind, null));
        } break;
        }
    }
}

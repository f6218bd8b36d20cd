/*
 * Requests focus on a HomeSimpleFragment view when run: taskType 0 focuses anchorView, which
 * KindClickListener sets before opening a kind page, and any other value focuses liveItem.
 */
package app.ui;

public final class FocusRequestRunnable
        implements Runnable
{
    public final int taskType;
    public final HomeSimpleFragment owner;

    public FocusRequestRunnable(HomeSimpleFragment _owner, int _taskType)
    {
        taskType = _taskType;
        owner = _owner;
    }

    @Override
    public void run()
    {
        switch (taskType)
        {
            case 0:
            {
                owner.anchorView.requestFocus();
            }break;

            default:
                owner.liveItem.requestFocus();
                break;
        }
    }
}

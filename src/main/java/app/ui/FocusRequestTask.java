/*
 * Requests focus on the header holder's focusView when run; both switch branches do the same, so
 * taskType does not change the result.
 */
package app.ui;

import presenter.HeaderPresenter;

public final class FocusRequestTask
        implements Runnable
{
    public final int taskType;
    public final HeaderPresenter.Holder headerView;

    public FocusRequestTask(HeaderPresenter.Holder _headerView, int _taskType)
    {
        taskType = _taskType;
        headerView = _headerView;
    }

    @Override
    public void run()
    {
        switch (taskType)
        {
        case 0:
        {
            headerView.focusView.requestFocus();
        }break;

        default:
            headerView.focusView.requestFocus();
            break;
        }
    }
}

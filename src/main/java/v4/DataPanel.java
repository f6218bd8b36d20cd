/*
 * Holds the bar's views and two pieces of state: the channel shown and its guide of today. render
 * looks up the programme for the current minute of the day in guide. So guide should be set before
 * render, and render called again once guide arrives or changes.
 */
package v4;

import android.view.View;
import android.widget.TextView;

import com.models.live.SamedayEpgAdapter;
import com.models.live.datas.Chal;
import com.models.live.datas.SamedayEpgBean;

import java.util.Calendar;
import java.util.List;

/**
 * The live page's information bar: the channel (data) and the programme it has on air, taken
 * from guide, the channel's guide of today once it has come.
 */
public class DataPanel {
    public final View panel;
    public final TextView nameView;
    public final TextView programView;
    public Chal data;
    public List<SamedayEpgBean> guide;

    public DataPanel(View panel, TextView nameView, TextView programView) {
        this.panel = panel;
        this.nameView = nameView;
        this.programView = programView;
    }

    /**
     * Shows channel and its programme on air (none while its guide is missing).
     */
    public void render(Chal channel) {
        data = channel;
        // data is stored even when null. In that case the bar is left as it was, neither cleared
        // nor hidden.
        if (channel == null) {
            return;
        }
        nameView.setText(channel.getName());
        int index = SamedayEpgAdapter.nowIndex(guide, SamedayEpgAdapter.minuteOfDay(Calendar.getInstance()));
        // A negative index blanks the title, so a previous channel's programme does not stay on
        // screen.
        programView.setText(index < 0 ? "" : guide.get(index).getTitle());
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }
}

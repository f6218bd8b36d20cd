/*
 * Shows a strip of day buttons in a RecyclerView, each labeled with a weekday and a month-day
 * date. It tracks an activated day and a selected day separately. updateChildStates copies both
 * onto the visible rows and onBindViewHolder onto rows bound later, while the setters scroll to a
 * row that is not laid out and post a ScrollTask to mark it afterwards. Focus, click and key
 * listeners record the row's position in clickedPosition and forward the event to itemListener,
 * and focus also makes that row the selected one.
 */
package app.playback.ui;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.MLog;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import app.playback.model.WeekDay;
import app.widget.ViewHighlighter;

import java.util.Locale;

/**
 * @name WeekAdapter - 时间适配器
 * @package app.playback.ui
 * @class WeekAdapter
 * @dscription 时间适配器
 */
public final class WeekAdapter extends RecyclerView.Adapter {
    /** 绑定的列表视图 */
    public RecyclerView recyclerView;
    /** 日期集合 */
    public SparseArray<WeekDay> days;
    /** 日期数量 */
    public int dayCount;
    /** 最近查找到的激活或选中项的视图持有者 */
    public WeekHolder activeHolder;
    /** @description 焦点变化监听器 */
    public FocusListener focusListener = new FocusListener(this);
    /** @description 点击事件监听器 */
    public ClickListener clickListener = new ClickListener(this);
    /** @description 键盘事件监听器 */
    public KeyListener keyListener = new KeyListener(this);
    /** @description 最近点击、按键或获得焦点的列表索引 */
    public int clickedPosition;
    /** 列表项事件监听器 */
    public OnAdapterItemListener itemListener;
    /** 最近激活的目标索引 */
    public int scrollTarget = -1;
    /** 想要激活的索引 */
    public int activatedPosition = -1;
    /** 视图选中的索引 */
    public int selectedPosition = -1;

    public static final class WeekHolder extends RecyclerView.ViewHolder {
        public WeekHolder(View view) {
            super(view);
        }
    }

    /**
     * @description. 更新子项的状态
     */
    public final void updateChildStates() {
        if (this.recyclerView == null) {
            return;
        }
        // Only attached children are walked; rows laid out later get their state in
        // onBindViewHolder, which compares against the same two fields.
        for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
            View child = this.recyclerView.getChildAt(i);
            int childAdapterPosition = this.recyclerView.getChildAdapterPosition(child);
            child.setActivated(childAdapterPosition == this.activatedPosition);
            child.setSelected(childAdapterPosition == this.selectedPosition);
        }
    }

    /**
     * @description. 激活指定的日期项
     * @param currentDayPosition int 当前选中的日期项
     */
    public final void setActivatedPosition(int currentDayPosition) {
        // Ignored before the adapter is attached, or for an index outside 0 to dayCount minus 1.
        if (this.recyclerView == null || (currentDayPosition < 0 || currentDayPosition >= this.dayCount)) {
            return;
        }
        this.scrollTarget = currentDayPosition;
        this.activatedPosition = currentDayPosition;
        // Activating a day clears any selection.
        this.selectedPosition = -1;
        updateChildStates();
        // The holder is null when the row is not laid out; then the list scrolls there and a
        // ScrollTask with mode 0 marks the row on the next pass.
        this.activeHolder = (WeekHolder) this.recyclerView.findViewHolderForAdapterPosition(currentDayPosition);
        if (this.activeHolder == null) {
            this.recyclerView.scrollToPosition(currentDayPosition);
            this.recyclerView.post(new ScrollTask(this, currentDayPosition, 0));
            return;
        }
        this.activeHolder.itemView.setActivated(true);
    }

    /**
     * @description. 清理选择的日期项
     */
    public final void clearActivatedPosition() {
        this.activatedPosition = -1;
        // Without an attached list, only the last found holder can be reset.
        if (this.recyclerView != null) {
            updateChildStates();
        } else if (this.activeHolder != null) {
            this.activeHolder.itemView.setActivated(false);
        }
    }

    /**
     * @description. 选中指定的日期项
     * @param selectedPosition int 当前选中的日期项
     */
    public final void setSelectedPosition(int selectedPosition) {
        MLog.d("WeekAdapter", "position " + selectedPosition);
        if (this.recyclerView == null || (selectedPosition < 0 || selectedPosition >= this.dayCount)) {
            return;
        }
        // The activated day is kept, so a day can be both activated and selected.
        this.selectedPosition = selectedPosition;
        updateChildStates();
        this.activeHolder = (WeekHolder) this.recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (this.activeHolder == null) {
            this.recyclerView.scrollToPosition(selectedPosition);
            this.recyclerView.post(new ScrollTask(this, selectedPosition, 1));
            return;
        }
        this.activeHolder.itemView.setSelected(true);
        ViewHighlighter.highlight(this.activeHolder.itemView, true);
    }

    /**
     * @description. 获取日期数量
     * @return int 日期数量
     */
    @Override
    public final int getItemCount() {
        return this.dayCount;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Until this runs, the set methods return early and the listeners do nothing.
        this.recyclerView = recyclerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated from the app-wide context, not the parent's.
        return new WeekHolder(LayoutInflater.from(AppMain.ctx()).inflate(R.layout.playback_week_item, viewGroup, false));
    }

    /**
     * @description. 设置列表项事件监听器
     * @param listener OnAdapterItemListener 列表项事件监听器
     */
    public void setOnAdapterItemListener(OnAdapterItemListener listener) {
        this.itemListener = listener;
    }

    /** 去除首尾空白，单个字符前补 0 */
    public static String padTwoDigits(String s) {
        // Examples: " 7 " becomes "07", "12" stays "12", null becomes the empty string, and longer
        // values are only trimmed.
        if (s == null) {
            s = "";
        } else {
            s = s.trim();
        }
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WeekHolder holder = (WeekHolder) viewHolder;
        if (this.dayCount > 0) {
            Button button = (Button) holder.itemView;
            button.setOnClickListener(this.clickListener);
            button.setOnKeyListener(this.keyListener);
            button.setOnFocusChangeListener(this.focusListener);
            // Looked up by key, so days are expected to be keyed by position; a missing day leaves
            // the label empty.
            WeekDay weekInfo = (WeekDay) this.days.get(i);
            holder.itemView.setActivated(i == this.activatedPosition);
            holder.itemView.setSelected(i == this.selectedPosition);
            String text = "";
            if (weekInfo != null) {
                Locale locale;
                // Falls back to the device default when there is no app context or no app locale.
                if (AppMain.ctx() == null) {
                    locale = null;
                } else {
                    locale = AppMain.getAppLocale(AppMain.ctx());
                }
                if (locale == null) {
                    locale = Locale.getDefault();
                }
                boolean simplified = false;
                // Chinese with country HK or TW, or with a tag naming the Hant script, uses the
                // traditional labels; other Chinese locales use the simplified set, and
                // non-Chinese locales also get the traditional one.
                if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
                    String country = locale.getCountry();
                    String localeName = locale.toString();
                    if (!("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country) || localeName.toUpperCase(Locale.ROOT).contains("HANT"))) {
                        simplified = true;
                    }
                }
                String[] weekLabels = simplified ? WEEK_NAMES_SIMPLIFIED : WEEK_NAMES_TRADITIONAL;
                // dayOfWeek indexes the labels with 0 as Sunday; values outside 0 to 6 give an
                // empty label.
                String weekLabel = weekInfo.dayOfWeek >= 0 && weekInfo.dayOfWeek < weekLabels.length ? weekLabels[weekInfo.dayOfWeek] : "";
                StringBuilder append = new StringBuilder().append(weekLabel).append("\n");
                String date = weekInfo.date;
                if (date != null) {
                    // Dots and slashes become dashes and the last two parts are kept, padded:
                    // "YYYY.3.7" becomes "03-07"; with fewer than three parts, as in "3/7", the
                    // text stays "3-7".
                    text = date.trim().replace('.', '-').replace('/', '-');
                    String[] split = text.split("-");
                    if (split.length >= 3) {
                        text = padTwoDigits(split[split.length - 2]) + "-" + padTwoDigits(split[split.length - 1]);
                    }
                }
                // The weekday label and the date part are joined by a newline, so the date sits on
                // a second line.
                text = append.append(text).toString();
            }
            button.setText(text);
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public WeekAdapter adapter;

        public FocusListener(WeekAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (this.adapter != null && this.adapter.recyclerView != null && hasFocus) {
                this.adapter.clickedPosition = this.adapter.recyclerView.getChildAdapterPosition(view);
                // Focus moves the selection too, so the selected day follows focus.
                this.adapter.selectedPosition = this.adapter.clickedPosition;
                this.adapter.updateChildStates();
                if (this.adapter.itemListener != null) {
                    this.adapter.itemListener.onItemSelected(view, this.adapter.clickedPosition);
                }
            }
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public WeekAdapter adapter;

        public ClickListener(WeekAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view) {
            if (this.adapter != null && this.adapter.recyclerView != null) {
                // A click only records the position and forwards it; no activated or selected
                // state changes here.
                this.adapter.clickedPosition = this.adapter.recyclerView.getChildAdapterPosition(view);
                if (this.adapter.itemListener != null) {
                    this.adapter.itemListener.onItemClick(view, this.adapter.clickedPosition);
                }
            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public WeekAdapter adapter;

        public KeyListener(WeekAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View view, int i, KeyEvent event) {
            // Only events other than ACTION_UP are recorded and forwarded, so each press is
            // reported on its down event.
            if (!(this.adapter == null || this.adapter.recyclerView == null || event.getAction() == KeyEvent.ACTION_UP)) {
                this.adapter.clickedPosition = this.adapter.recyclerView.getChildAdapterPosition(view);
                if (this.adapter.itemListener != null) {
                    this.adapter.itemListener.onItemKeyCode(view, i, event, this.adapter.clickedPosition);
                }
            }
            // Returning false leaves the key unconsumed, so the view's default handling, such as
            // moving focus, still runs.
            return false;
        }
    }

    /**
     * Index 0 is Sunday, matching the dayOfWeek lookup in onBindViewHolder.
     */
    public static final String[] WEEK_NAMES_SIMPLIFIED = new String[]{"周日/Sun", "周一/Mon", "周二/Tue", "周三/Wed", "周四/Thu", "周五/Fri", "周六/Sat"};
    public static final String[] WEEK_NAMES_TRADITIONAL = new String[]{"週日/Sun", "週一/Mon", "週二/Tue", "週三/Wed", "週四/Thu", "週五/Fri", "週六/Sat"};
}

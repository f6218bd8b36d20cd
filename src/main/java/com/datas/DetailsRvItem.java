/*
 * Plain data holder for a details-page option row: the fields are public and the getters and
 * setters only read and write them.
 */
package com.datas;

import android.graphics.Typeface;

/**
 * One row of an option list on the details page (speed, decoder, aspect, subtitle, audio): the
 * text shown (key), the value it stands for (val) and its selection status.
 */
public class DetailsRvItem {
    public String key;
    public String val;
    /** 0 selected, 1 initial, 2 deselected */
    public int status;
    public Typeface font;

    public DetailsRvItem(String key, String val, int status, Typeface font) {
        this.key = key;
        this.val = val;
        this.status = status;
        this.font = font;
    }

    public String getKey() { return key; }
    public String getVal() { return val; }
    public int getStatus() { return status; }
    /**
     * Only stores the value; nothing here redraws the row or changes the status of other rows.
     */
    public void setStatus(int status) { this.status = status; }
    public Typeface getFont() { return font; }
    public void setFont(Typeface font) { this.font = font; }
}

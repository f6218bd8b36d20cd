/*
 * Holds what one home-page row needs to be drawn. Everything but columns is fixed at construction.
 */
package com.models.vod.datas;

import androidx.leanback.widget.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the home page: its items (movies or kinds), the presenter of the row, the presenter
 * ("layout") of its items, an optional title and the number of columns.
 */
public class HomeListRow {
    public final List items;
    public final Presenter presenter;
    public final Presenter layout;
    /** null: the row has no title */
    public final String title;
    /**
     * Stays 0 until setColumns is called.
     */
    public int columns;

    public HomeListRow(List items, Presenter presenter, Presenter layout, String title) {
        // A null list becomes an empty one, so getItems never returns null. The list is raw, so
        // nothing checks item types.
        this.items = items == null ? new ArrayList() : items;
        this.presenter = presenter;
        this.layout = layout;
        this.title = title;
    }

    public List getItems() { return items; }
    public Presenter getPresenter() { return presenter; }
    public Presenter getLayout() { return layout; }
    public String getTitle() { return title; }
    public int getColumns() { return columns; }
    public void setColumns(int columns) { this.columns = columns; }
}

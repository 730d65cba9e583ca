package com.cynonex.wave.ucm.ui.schedule.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of conference reservations as parsed from the "response" object: the list plus the
 * paging counters page, total_page and total_item.
 */
public class ConferenceBase {
    private List<ConferenceEntity> conferences;
    private int page;
    private int total_page;
    private int total_item;

    /**
     * Never null: an empty page gives an empty list.
     */
    public List<ConferenceEntity> getConferences() {
        if (conferences == null) {
            conferences = new ArrayList<>();
        }
        return conferences;
    }

    public void setConferences(List<ConferenceEntity> conferences) {
        this.conferences = conferences;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getTotal_item() {
        return total_item;
    }

    public void setTotal_item(int total_item) {
        this.total_item = total_item;
    }
}

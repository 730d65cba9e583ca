/*
 * Pairs a list of search results with a map from string keys to match ranges. The list getter
 * returns a fresh empty list when the field is null and does not keep it.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import com.cynonex.wave.ucm.ui.chat.task.search.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResult<T> {
    List<T> searchList;
    Map<String, Result.MatchRange> searchMatch;

    public SearchResult(List<T> searchList, Map<String, Result.MatchRange> searchMatch) {
        this.searchList = searchList;
        this.searchMatch = searchMatch;
    }

    public List<T> getSearchList() {
        return searchList == null ? new ArrayList<>() : searchList;
    }

    public void setSearchList(List<T> searchList) {
        this.searchList = searchList;
    }

    public Map<String, Result.MatchRange> getSearchMatch() {
        // Unlike the list getter, this stores the new map. Entries a caller puts into the returned
        // map therefore persist on this result.
        if (searchMatch == null) {
            searchMatch = new HashMap<>();
        }
        return searchMatch;
    }

    public void setSearchMatch(Map<String, Result.MatchRange> searchMatch) {
        this.searchMatch = searchMatch;
    }
}

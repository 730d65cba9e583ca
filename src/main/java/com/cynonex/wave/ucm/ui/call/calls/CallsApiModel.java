package com.cynonex.wave.ucm.ui.call.calls;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * One page of the call history (reply of getCallHistory), newest first.
 */
public class CallsApiModel {
    @SerializedName("cdr")
    private List<CdrModel> list;

    public List<CdrModel> getList() {
        return list;
    }

    public void setList(List<CdrModel> list) {
        this.list = list;
    }

    /**
     * The record id the next page starts after: that of the page's last record, or 0 for none.
     */
    public long getAcctId() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.get(list.size() - 1).getAcctId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallsApiModel)) {
            return false;
        }
        return Objects.equals(list, ((CallsApiModel) o).list);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(list);
    }
}

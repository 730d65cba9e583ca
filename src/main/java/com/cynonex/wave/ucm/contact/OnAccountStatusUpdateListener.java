/*
 * Receives account status updates as a list of Long values.
 */
package com.cynonex.wave.ucm.contact;

import java.util.List;

public interface OnAccountStatusUpdateListener {
    void onAccountStatusUpdate(List<Long> list);
}

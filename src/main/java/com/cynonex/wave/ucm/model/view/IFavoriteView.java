package com.cynonex.wave.ucm.model.view;

import com.cynonex.contact.entity.UCMContactAccount;

import java.util.List;

/**
 * Description: callback interface for contact groups display data
 */

public interface IFavoriteView extends IBaseView{

    /**
     * Refresh Favorite data
     * @param accounts account data
     */
    void onRefreshFavorites(List<UCMContactAccount> accounts);

}

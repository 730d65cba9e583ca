package com.cynonex.wave.ucm.model.view;

/**
 * Description: Favorite count change callback
 */

public interface IFavoriteChangedView extends IBaseView {

    /**
     * Favorite switch successful
     */
    void onChangedSuccess();
}

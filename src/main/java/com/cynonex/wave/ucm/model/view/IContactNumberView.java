package com.cynonex.wave.ucm.model.view;

import java.util.List;

/**
 * Description: Contact number callback
 */

public interface IContactNumberView extends IBaseView{

    /**
     * Obtain the number of a contact
     * @param numbers all numbers
     */
    void onContactNumbers(List<String> numbers);
}

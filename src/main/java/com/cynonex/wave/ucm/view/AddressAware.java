/*
 * Lets a component be given the AddressText widget it should work with.
 */
package com.cynonex.wave.ucm.view;

public interface AddressAware {

	void setAddressWidget(AddressText tv);
	
}

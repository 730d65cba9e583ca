/*
 * Pairs one MessageEvent with a list of SubscribeMethod entries for it.
 */
package com.cynonex.bus;

import java.util.List;

class SubscribePost {
    MessageEvent event;
    List<SubscribeMethod> subscribeMethods;
}

/*
 * Holds only an empty main method with no test logic.
 */
package com.cynonex.wave.ucm.ui.chat.task.search;

public class SearchTest {

  public static void main(String[] args) {
  }
}

/* Stand-in for the host IDE's separator in a list: it carries nothing. */
package com.intellij.openapi.ui.popup;

public class ListSeparator {
}

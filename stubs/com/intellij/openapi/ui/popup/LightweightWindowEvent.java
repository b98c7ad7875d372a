/* Stand-in for the host IDE's popup event: it carries nothing. */
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
}

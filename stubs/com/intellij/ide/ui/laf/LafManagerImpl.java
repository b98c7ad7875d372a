/* Stand-in for the host IDE's look-and-feel component; only its storage matters here. */
package com.intellij.ide.ui.laf;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

@State(storages = @Storage("laf.xml"))
public class LafManagerImpl {
}

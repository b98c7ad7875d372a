/* Stand-in for the host IDE's appearance settings component; only its storage matters here. */
package com.intellij.ide.ui;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

@State(storages = @Storage("ui.lnf.xml"))
public class UISettings {
}

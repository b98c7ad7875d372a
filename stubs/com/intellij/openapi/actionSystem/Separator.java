/* Stand-in for the host IDE's separator between actions. */
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
}

/*
 * Abstract base for primary-clip change callbacks; subclasses supply onPrimaryClipChanged.
 */
package app.overlay;

import android.content.ClipboardManager;

public abstract class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
}

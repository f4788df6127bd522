package callbacks;

/**
 * Marks the listener that views.BrightnessEditText holds for the back key. The field reads it as
 * an ImeBackListener.
 */
public interface OnImeBackListener {
}

/*
 * Callbacks an editing view reports to its host: text selection and deselection, keyboard hiding,
 * image mode, and whether a clear-background button should show.
 */
package co.velvitro.android.listener;

public interface TeeViewEditTextListener{

    public boolean isImageEditing();
    public void shouldShowClearTextBackgroundButton(boolean show);
    public void onTextDeselected();
    public void onTextSelected(String text);
    public void onSoftKeyboardHidden();
    public void initImageMode();


    public enum EditMode {
        TEXT_MODE,
        IMAGE_MODE
    }
}

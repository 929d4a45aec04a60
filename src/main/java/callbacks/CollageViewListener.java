/*
 * Callbacks raised by CollageView: focus, editing and swap events from its touch handling, and
 * save results posted to the main looper.
 */
package callbacks;

/**
 * Events of the collage view. onFocusedView codes: 258 bitmap sticker, 274 text sticker,
 * 290 filled photo, 306 empty slot, -1 nothing selected.
 */
public interface CollageViewListener {
    int FOCUS_NONE = -1;
    int FOCUS_STICKER = 258;
    int FOCUS_TEXT = 274;
    int FOCUS_PHOTO = 290;
    int FOCUS_EMPTY_PHOTO = 306;

    void onFocusedView(int code);

    void onOpenPhotoEditor(int photoIdx);

    void onPhotoClicked();

    /**
     * Fires after the photos are already swapped, with the dragged-from slot and the drop slot.
     */
    void onSwapPhotos(int curIndex, int targetIndex);

    void onOutOfMemory(int idx);

    void onInputTextSticker(int stickerIdx);

    void onTextTabChanged(int stickerIdx);

    void onCloseSubMenu();

    void onSaveSuccess(String uri);

    void onSaveFailed();

    void onProgressChanged(int progress);
}

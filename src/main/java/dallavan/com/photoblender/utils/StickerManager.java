package dallavan.com.photoblender.utils;

import app.helper.AppLog;
import dallavan.com.photoblender.model.Sticker;
import java.util.ArrayList;
import java.util.List;

public class StickerManager {

    public static final int CATEGORY_1 = 1;
    public static final int CATEGORY_2 = 2;
    public static final int CATEGORY_3 = 3;
    public static final int CATEGORY_4 = 4;
    public static final int CATEGORY_5 = 5;
    public static final int CATEGORY_6 = 6;
    public static final int CATEGORY_7 = 7;
    public static final int CATEGORY_8 = 8;
    public static final int CATEGORY_0 = 0;

    public static final int STICKER_COUNT = 35;


    private static final String LOG_TAG = "w";

    public static ArrayList<Sticker> stickers = new ArrayList<>();
    public static ArrayList<List<Sticker>> stickerGroups = new ArrayList<>();
    public static String STICKER_PATH = "stickers/";

    /**
     * Rebuilds both lists. There are nine groups, one per category 0 to 8, holding 7, 7, 7, 6, 7,
     * 5, 7, 6 and 7 entries. File names restart at 0.png in every group, so only the category
     * number tells stickers apart.
     */
    public static void loadStickers() {
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        if (stickerGroups == null) {
            stickerGroups = new ArrayList<>();
        }
        // Removing a list from itself empties it. This keeps the same stickers object that other
        // code may already hold.
        stickers.removeAll(stickers);
        stickerGroups.removeAll(stickerGroups);
        List categorySticker = new ArrayList();
        for (int i = 0; i < 9; i++) {
            List<Sticker> group = new ArrayList<Sticker>();
            int j = 0;
            if (i == 0) {
                for (j = 0; j < 7; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);

            } else if (i == 1) {

                for (j = 0; j < 7; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);

            } else if (i == 2) {
                for (j = 0; j < 7; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);

            } else if (i == 3) {
                for (j = 0; j < 6; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);
            } else if (i == 4) {

                for (j = 0; j < 7; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);

            } else if (i == 5) {
                for (j = 0; j < 5; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);
            } else if (i == 6) {
                for (j = 0; j < 7; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);
            } else if (i == 7) {
                for (j = 0; j < 6; j++) {
                    group.add(new Sticker(j + ".png", i));

                }
                categorySticker.add(group);
            } else if (i == 8) {
                for (j = 0; j < 7; j++) {
                    group.add(new Sticker(j + ".png", i));
                }
                categorySticker.add(group);

            }
            // stickers gets exactly one entry per category, the group's 0.png, so it ends with
            // nine entries.
            stickers.add(new Sticker("0.png", i));
        }


        // This replaces the field with a new list. Any reference taken before this call still
        // points to the old list, which was emptied above.
        stickerGroups = (ArrayList<List<Sticker>>) categorySticker;
        // Reading indices 0 and 1 is in range because the loop always adds nine groups.
        AppLog.debugTagged(LOG_TAG, "getListSticker: " + ((List) categorySticker.get(0)).size() + " " + ((List) categorySticker.get(1)).size());

    }

    /**
     * Leaves both fields null. Readers must call loadStickers before using them again, since it
     * recreates the lists.
     */
    public static void clearStickers() {
        if (stickers != null) {
            stickers.clear();
            stickers = null;
        }
        if (stickerGroups != null) {
            stickerGroups.clear();
            stickerGroups = null;
        }

    }


}

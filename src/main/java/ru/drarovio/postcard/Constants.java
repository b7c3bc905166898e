/*
 * Shared constant values: ad unit identifiers, numeric codes for add actions, activity results,
 * layout types, layer commands and dialogs, plus directory names.
 */
package ru.drarovio.postcard;

public class Constants {

    public static final String AD_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String AD_FULL_ID = "ca-app-pub-0000000000000000/1111111111";

    public static final int ID_ACTION_ADD_GALLERY = 0;
    public static final int ID_ACTION_ADD_CAMERA = 1;
    public static final int ID_ACTION_ADD_TEXT = 2;

    /**
     * These request codes reuse the values 0 to 3 that other id groups here also use, so compare
     * each group only against its own kind.
     */
    public static final int ACTIVITY_RESULT_GET_PHOTO_GALLERY = 0;
    public static final int ACTIVITY_RESULT_GET_PHOTO_CAMERA = 1;
    public static final int ACTIVITY_RESULT_GET_PHOTO_CROP = 2;
    public static final int ACTIVITY_RESULT_GET_TEXT = 3;
    public static final int ID_ACTION_TYPE_SQUERE = 0;
    public static final int ID_ACTION_TYPE_VERTICAL = 1;
    public static final int ID_ACTION_TYPE_HORIZONTAL = 2;
    public static final int ID_ACTION_LAYER_UP = 0;
    public static final int ID_ACTION_LAYER_DOWN = 1;
    public static final int ID_ACTION_LAYER_DELETE = 2;
    public static final int ID_DIALOG_ABOUT = 0;
    /**
     * Plain folder names with no path separators.
     */
    public static final String APP_DIRECTORY = "PostCard";
    public static final String APP_CACHE_DIRECTORY = "Cache";

}

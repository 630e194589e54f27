/*
 * Holds app-wide constant values: int codes from 2 to 62 with each value used once, a separate run
 * of RESULT_ codes from 1 to 8, string identifiers prefixed with the package name, notification
 * channel IDs, colour scheme numbers and a few plain string keys. The class has no methods, and
 * other code reads these fields directly. The RESULT_ codes reuse values from the other group,
 * such as 2 for both RESULT_DELETE and EDIT_DETAILS. A code is therefore only meaningful once it
 * is known which group it came from.
 */
package net.dravodex.prayermate;

public class Constants {
    /**
     * Takes 43, filling a gap in the numbered run below; a new code in this group must avoid every
     * value from 2 to 62 to stay unique.
     */
    public static final int ONBOARD_USER = 43;

    /**
     * Numbered consecutively from 1 to 8, values that also appear among the codes below and in the
     * colour scheme numbers.
     */
    public static final int RESULT_SETTINGS = 1;
    public static final int RESULT_DELETE = 2;
    public static final int RESULT_DELETE_PRAYER_PACK = 3;
    public static final int RESULT_SPLIT_CARD_FROM_STACK = 4;
    public static final int RESULT_SPLIT_WHOLE_STACK = 5;
    public static final int RESULT_ENABLED_MARKDOWN = 6;
    public static final int RESULT_SPLIT_PARAGRAPHS = 7;
    public static final int RESULT_ARCHIVED = 8;

    public static final int DAY_OF_WEEK_SCHEDULE = 10;
    public static final int DATE_SCHEDULE = 11;
    public static final int DAY_OF_MONTH_SCHEDULE = 12;
    public static final int CHOOSE_PHOTO = 13;
    public static final int REQUEST_CROP_IMAGE = 14;
    public static final int DROPBOX_FILE = 15;

    /**
     * These codes are declared out of numeric order, so checking for a free value means scanning
     * the whole class, not just the neighbouring lines.
     */
    public static final int EXPORT_SELECTCATS = 35;
    public static final int UNLOCK_DEBUGMODE = 33;
    public static final int ASSIGN_NEW_GROUP_MEMBER = 51;
    public static final int SIGN_IN_FOR_SHARED_LIST_JOIN = 46;

    public static final int CREATE_FROM_LIST = 16;
    public static final int SELECT_CATEGORY_FOR_ATTACHMENT = 18;
    public static final int SELECT_CATEGORY_FOR_SUBSCRIBE = 19;
    public static final int EDIT_CATEGORY = 7;
    public static final int REORDER = 8;



    public static final int CONFIRM_PASSCODE = 26;
    public static final int ENTER_PASSCODE = 27;
    public static final int EDIT_PASSCODE = 28;

    public static final int FINISH_EDITING_PASSCODE = 29;
    public static final int ZBAR_SCANNER_REQUEST = 30;
    public static final int DROPBOX_SELECTCATS = 31;
    public static final int SELECT_CATEGORY_FOR_ADDRESS_BOOK_CREATE = 32;
    public static final int CHOOSE_IMPORT_FILE = 34;
    public static final int CHOOSE_ICON = 49;

    public static final int SCHEDULING_MODE = 9;
    public static final int ALARM = 5;

    /**
     * Each string here is distinct, and the package name prefix keeps them apart from identifiers
     * that use a different prefix.
     */
    public static final String INVALIDATE_SESSION_INTENT = "net.dravodex.prayermate.invalidateSession";
    public static final String UPDATE_REMOTE_SESSION_INTENT = "net.dravodex.prayermate.updateRemoteSession";
    public static final String UPDATE_SYNC_STATUS_INTENT = "net.dravodex.prayermate.updateSyncStatus";
    public static final String CANCEL_SEARCH_INTENT = "net.dravodex.prayermate.cancelSearch";
    public static final String EXTRA_INDEX = "net.dravodex.prayermate.intent.extra.INDEX";


    public static final int CHOOSE_ATTACHMENT = 21;
    public static final int SELECT_SUBJECT_FOR_ATTACHMENT = 20;
    public static final int SELECT_CATEGORY_FOR_NEW_SUBJECT = 22;
    public static final int SET_AUTO_ARCHIVE_DATE = 24;
    public static final int SELECT_CATEGORY_FOR_LIST_CREATE = 17;
    public static final int CHOOSE_PASSCODE = 25;
    public static final int SELECT_CATEGORY_FOR_DOWNLOAD = 23;
    public static final int SELECT_CATEGORY_FOR_PACK_DOWNLOAD = 40;
    public static final int SEND_SMS_ACTION = 41;
    public static final int SEND_EMAIL_ACTION = 42;
    public static final int SIGN_IN_FOR_SECURE_FEED_SUBSCRIBE = 45;
    /**
     * The mixed modifier orders, such as final public static, declare the same kind of constant as
     * public static final.
     */
    public final static int CREATE_SHARED_LIST = 47;
    final public static int SELECT_CATEGORY_FOR_DROPBOX_IMPORT_ALL = 48;

    public static final int EDIT_SUBJECT = 6;
    public static final int EDIT_DETAILS = 2;
    public static final int ADD_SUBJECT = 4;
    public static final int VISIT_SUB_GALLERY = 57;
    public static final int ADD_PRAYER_PACK_TO_SUBJECT = 56;
    public static final int ADD_CATEGORY = 3;
    public static final int ONBOARDING_ADD_REMINDER = 44;
    public static final int SELECT_START_DATE = 50;

    public static final int EDIT_SUBJECT_SETTINGS = 58;
    public static final int SELECT_CATEGORY_FOR_CUSTOM_SESSION = 59;
    public static final String JUMP_TO_LIST = "net.dravodex.prayermate.jumpToList";
    public static final int ADD_EVENT = 60;
    public static final int ONBOARDING_LISTS = 61;
    public static final int REQUEST_ORG_CREATION_CODE = 52;
    public static final int EDIT_CARD_TEXT = 53;
    public static final int SELECT_SUBJECT_FOR_DOWNLOAD = 54;
    public static final int SELECT_SUBJECT_FOR_PACK_DOWNLOAD = 55;
    public static final int SEARCH = 62;
    final public static int TWWY_PRAYER_BUILDER = 36;
    final public static int TWWY_STEP_ACTIVITY = 37;
    final public static int TWWY_SELECT_PRAYER = 38;
    final public static int SWIPE_GALLERY_PRAYERS = 39;

    final public static String REFRESH_LISTS = "net.dravodex.prayermate.refreshLists";
    final public static String REFRESH_PRAYER_GALLERY_CONTENT = "net.dravodex.prayermate.refreshPrayerGalleryContent";

    final public static String PRAYERMATE_SHARE_CHANNEL_GROUP_ID = "net.dravodex.prayermate.channel_groups.share";
    /**
     * A format string, e.g. String.format(PRAYERMATE_SHARE_CHANNEL_ID, "abc") gives
     * "net.dravodex.prayermate.channels.share.abc", one notification channel per argument.
     */
    final public static String PRAYERMATE_SHARE_CHANNEL_ID = "net.dravodex.prayermate.channels.share.%s";
    /**
     * Unlike the share channel ID, this one is a fixed string, not a format pattern, so it names
     * exactly one channel.
     */
    final public static String PRAYERMATE_SEND_CHANNEL_ID = "net.dravodex.prayermate.channels.feedupdated";

    final  public  static String REFRESH_LIST_CTA = "net.dravodex.prayermate.refreshListCTA";
    final  public static String REMINDER_CHANNEL_ID = "net.dravodex.prayermate.channels.reminders";
    final  public static String PUSH_NOTIFICATION_CHANNEL_ID = "net.dravodex.prayermate.channels.push";


    /**
     * DEFAULT_COLOUR_SCHEME refers to COLOUR_SCHEME_ORANGE rather than repeating 0, so changing
     * the default means changing one reference.
     */
    final public static int COLOUR_SCHEME_ORANGE = 0;
    final public static int COLOUR_SCHEME_DARK = 1;
    final public static int COLOUR_SCHEME_CLASSIC = 2;
    final public static int COLOUR_SCHEME_MIXED = 3;

    final public static int DEFAULT_COLOUR_SCHEME = COLOUR_SCHEME_ORANGE;

    /**
     * Being a compile-time constant, its true value is inlined into code that reads it, so
     * changing it needs that code to be rebuilt.
     */
    public static final boolean SHOULD_SWITCH = true;

    /**
     * Unlike the strings above, the first two of these carry no package prefix, while the last two
     * do.
     */
    public final static String USING_NEW_UI = "isUsingNewUI";
    public final static String NEEDS_FLUTTER_WELCOME = "needsFlutterWelcome";
    public final static String IMMERSIVE_FLUTTER = "net.dravodex.prayermate.immersiveFlutter";
    public final static String PINCODE_SETTINGS_FLUTTER = "net.dravodex.prayermate.pincodeSettingsFlutter";

}

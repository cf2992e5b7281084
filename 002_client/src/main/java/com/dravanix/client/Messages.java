/*
 * Loads texts from the "client-messages" resource bundle into the public static String fields
 * below, one bundle entry per field, using the field's own name as the key. The static initializer
 * calls init once when the class loads; init finds the fields by reflection and fills each one
 * through getString, which reads from the bundle cached by getResourceBundle. setLocale changes
 * the JVM default locale and the stored locale, marks the cache dirty and reruns init, so every
 * field is reassigned from the bundle for the new locale. getMessage works on its own: it fills
 * {0}, {1}, ... placeholders in a text that has already been loaded.
 */
package com.dravanix.client;

import com.dravanix.util.Assert;
import com.dravanix.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javax.swing.JComponent;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;

@Log4j2
public final class Messages {

	/**
	 * Base name passed to ResourceBundle.getBundle together with the current locale. The lookup
	 * tries locale-specific variants first, so for Locale.GERMANY it looks for
	 * client-messages_de_DE and then client-messages_de before it falls back to the plain
	 * client-messages bundle. Renaming this means renaming every bundle file to match.
	 */
	private static final String BUNDLE_NAME = "client-messages"; //$NON-NLS-1$

	/**
	 * init fills each public static String field with the bundle value whose key equals the
	 * field's name, so TITLE_ERROR receives the entry keyed TITLE_ERROR. None of these fields has
	 * an initializer. Because the static block runs during class initialization, any other class
	 * that reads one of these fields triggers init first and sees the loaded value.
	 */
	public static String TITLE_ERROR;
	public static String TITLE_FRAME;
	public static String TITLE_REPLACE;
	public static String TITLE_UPLOAD_FINISHED;
	public static String TITLE_LOGIN;
	public static String TITLE_DOWNLOAD_FINISHED;
	public static String TITLE_REGISTRATION_FINISHED;

	/**
	 * Adding a text needs only a new public static String field plus an entry of the same name in
	 * the bundle files. init finds the fields by reflection, so there is no list of keys to keep
	 * up to date. Renaming a field also changes the key it is looked up under.
	 */
	public static String LBL_ADD_RECIPIENTS_DONE_HEADER;
	public static String LBL_ADD_RECIPIENTS_DONE;
	public static String LBL_CLICK_OR_DROP_HERE;
	public static String LBL_CLOSE;
	public static String LBL_CLOSE_CLIENT;
	public static String LBL_COPY;
	public static String LBL_COPYING_FILES;
	public static String LBL_PASTE;
	public static String LBL_CUT;
	public static String LBL_REMOVE_FILE;
	public static String LBL_REMOVE_FILES;
	public static String LBL_ANALYZING_DATA;
	public static String LBL_SHORT_SECONDS;
	public static String LBL_TRANSFER_FINISHED_PLEASE_WAIT;
	public static String LBL_ADD_FILE;
	public static String LBL_ADD_RECIPIENTS;
	public static String LBL_BEFORE_START;
	public static String LBL_FILE;
	public static String LBL_FILE_NOT_FOUND;
	public static String LBL_FILES;
	public static String LBL_FILES_EMPTY;
	public static String LBL_FROM;
	public static String LBL_TOTAL;

	/**
	 * The modifiers of these fields must stay exactly public static, because init compares them to
	 * 9. Marking a field volatile or transient changes that value, so init skips the field and it
	 * stays null. A final field would also fail the check.
	 */
	public static String LBL_SECUPASS_DIALOG_HEADER;
	public static String LBL_SECUPASS_DIALOG_TITLE;
	public static String LBL_SECUPASS_DIALOG_DESCRIPTION;
	public static String LBL_SECUPASS_DIALOG_ATTENTION;
	public static String LBL_SECUPASS_DIALOG_MISTAKE;
	public static String LBL_SECUPASS_DIALOG_CHECKBOX;
	public static String LBL_SECUPASS_DIALOG_PASSWORD;

	/**
	 * A field's position in the class has no effect on loading. Class.getFields returns fields in
	 * no particular order, and each field is read and assigned independently of the others.
	 */
	public static String LBL_SECUPASS_KEY;
	public static String LBL_SECUPASS_KEY_RETYPE;
	public static String LBL_SECUPASS_KEY_WRONG;
	public static String LBL_SECUPASS_KEY_MISSING;
	public static String LBL_SECUPASS_KEY_EQUALS_USERNAME;
	public static String LBL_SECUPASS_KEY_HARD_LIMIT;
	public static String LBL_SECUPASS_KEY_RETYPED_DOES_NOT_MATCH;
	public static String LBL_SECUPASS_KEY_OLD;
	public static String LBL_SECUPASS_KEY_CHANGE;
	public static String LBL_SECUPASS_KEY_CHANGE_HEADER;
	public static String LBL_SECUPASS_KEY_CHANGE_BUTTON;
	public static String LBL_SECUPASS_KEY_CHANGE_DONE;
	public static String LBL_SECUPASS_KEY_CHANGE_DONE_HEADER;

	/**
	 * setLocale assigns these values again on every call. A caller that stored one of these
	 * Strings earlier keeps the old text, because reassigning a static field does not change
	 * references that were already read.
	 */
	public static String LBL_SEND_NOW;
	public static String LBL_SEND_ERROR_NO;

	/**
	 * Texts are stored exactly as the bundle lookup returns them. If a text contains {0}-style
	 * placeholders, callers fill them with getMessage.
	 */
	public static String LBL_SHARE_ALREADY_EXISTS;
	public static String LBL_SHARE_CANCEL_BUTTON;
	public static String LBL_SHARE_CREATE_BUTTON;
	public static String LBL_SHARE_CREATE_NEW;
	public static String LBL_SHARE_DIALOG_CANCEL_UPLOAD_HEADER;
	public static String LBL_SHARE_DIALOG_CANCEL_UPLOAD;
	public static String LBL_SHARE_DIALOG_CANCEL_DOWNLOAD_HEADER;
	public static String LBL_SHARE_DIALOG_CANCEL_DOWNLOAD;
	public static String LBL_SHARE_DIALOG_CAN_NOT_DOWNLOAD_ERROR;
	public static String LBL_SHARE_DIALOG_TARGET_NOT_EXIST;
	public static String LBL_SHARE_DIALOG_TARGET_NOT_EXIST_HEADER;
	public static String LBL_SHARE_DIALOG_FILE_NOT_FOUND;
	public static String LBL_SHARE_DIALOG_FILE_NOT_FOUND_HEADER;
	public static String LBL_SHARE_DIALOG_QUOTA_EXCEEDED;
	public static String LBL_SHARE_ENTER_NAME;
	public static String LBL_SHARE_NAME;
	public static String LBL_SHARE_NEW_FILE_NAME;
	public static String LBL_SHARE_RENAME_BUTTON;
	public static String LBL_SHARE_RENAME_FILE;
	public static String LBL_SHARE_TITLE;
	public static String LBL_SHARE_CREATE_SHARE_LINK_PART_ONE;
	public static String LBL_SHARE_CREATE_SHARE_LINK_PART_TWO;
	public static String LBL_SHARE_CREATE_SHARE_LINK_PART_THREE;
	public static String LBL_SHARE_TAB_TITLE;
	public static String LBL_SHARE_TAB_TITLE_INLINE;

	/**
	 * The bundle entries are looked up by reflection using the field's name. Searching for a
	 * field's usages in code therefore does not show the bundle entry it depends on, so the bundle
	 * files must be checked under the same name.
	 */
	public static String LBL_OK;
	public static String LBL_MESSAGE_MAX_CHARS;
	public static String LBL_DELIVERY_FROM;
	public static String LBL_TO;
	public static String LBL_SUBJECT;
	public static String LBL_EXPIRATION_PERIOD;
	public static String LBL_EXPIRATION_UNLIMITED;
	public static String LBL_SUBJECT_MISSING;
	public static String LBL_SUBJECT_MAX_CHARS;

	/**
	 * Each field lookup in init goes through getString and getResourceBundle. Only the first call
	 * in a run reloads the bundle, because getResourceBundle clears the dirty flag; loading all of
	 * these fields therefore reuses one bundle object.
	 */
	public static String LBL_LOAD_PRIVATE_KEY;
	public static String LBL_HEADER_TEXT;
	public static String LBL_HEADER_STANDARD_CONNECTION_DIALOG;
	public static String LBL_HEADER_DIALOG_MODE_LOAD_PRIVATE_KEY;
	public static String LBL_TITLE_DIALOG_MODE_LOAD_PRIVATE_KEY;

	/**
	 * Prefixes such as LBL_, MSG_, TITLE_ or TOOLTIP_ are just part of the key and get no special
	 * treatment in this class. Every field is loaded the same way.
	 */
	public static String LBL_SAVE_SETTINGS;
	public static String LBL_RECIPIENT_NEEDS_ACCOUNT;
	public static String LBL_ALREADY_TRANSFERRED;
	public static String LBL_LOADING_DATAROOM;
	public static String MSG_LOADING_DATAROOM;
	public static String LBL_TRY_TO_PAUSE;
	public static String LBL_ESTIMATED;
	public static String LBL_EMAIL_INVALID;
	public static String LBL_ERROR_APPLET_IN_SANDBOX;
	public static String LBL_ERROR_HEADER;
	public static String LBL_ERROR_TEASER;
	public static String LBL_ERROR_BODY;
	public static String LBL_YES;
	public static String LBL_NO;
	public static String LBL_NO_RECIPIENT;
	public static String LBL_RECIPIENTS_WITHOUT_E2E_ENABLED;
	public static String LBL_RECIPIENTS_WITHOUT_SECUPASS_ERROR;
	public static String LBL_SENDING_FILE;
	public static String LBL_SECURITY;
	public static String LBL_SECURITY_LEVEL_DISABLED;
	public static String LBL_SECURITY_LEVEL;
	public static String LBL_SECURITY_LEVEL_1;
	public static String LBL_SECURITY_LEVEL_2;
	public static String LBL_SECURITY_LEVEL_3;
	public static String LBL_SECURITY_LEVEL_4;
	public static String LBL_SECURITY_LEVEL_1_ADVANTAGES;
	public static String LBL_SECURITY_LEVEL_2_ADVANTAGES;
	public static String LBL_SECURITY_LEVEL_3_ADVANTAGES;
	public static String LBL_SECURITY_LEVEL_4_ADVANTAGES;
	public static String LBL_SECURITY_LEVEL_1_HINT;
	public static String LBL_SECURITY_LEVEL_2_HINT;
	public static String LBL_SECURITY_LEVEL_3_HINT;
	public static String LBL_SECURITY_LEVEL_4_HINT;

	public static String LBL_UPLOAD_HEADER;
	public static String LBL_UPLOAD_FINISHED;
	public static String LBL_UPLOAD_FINISHED_DETAILS;
	public static String LBL_DOWNLOAD_HEADER;
	public static String LBL_DOWNLOAD_PENDING_HEADER;
	public static String LBL_DOWNLOAD_PENDING_FINISHED;
	public static String LBL_DOWNLOAD_PENDING_FINISHED_HEADER;
	public static String LBL_DOWNLOAD_FINISHED;
	public static String LBL_DOWNLOAD_FINISHED_HEADER;
	public static String LBL_DOWNLOAD_START;
	public static String LBL_UPLOAD_SIZE_EXCEEDED;
	public static String LBL_USERNAME;
	public static String LBL_PAUSE_RESUME;
	public static String LBL_PASSWORD;
	public static String LBL_USERCONNECTION_SETTINGS;
	public static String LBL_RETYPE_PASSWORD;
	public static String LBL_PASSWORD_MISSING;
	public static String LBL_PASSWORD_NOT_EQUAL;
	public static String LBL_PASSWORD_WRONG;

	public static String LBL_REDISTRIBUTION_HEADER;
	public static String LBL_REDISTRIBUTION_BUTTON;
	public static String LBL_REDISTRIBUTION_CLOSE_AND_WAIT_HEADER;
	public static String LBL_REDISTRIBUTION_CLOSE_AND_WAIT_BODY;
	public static String LBL_REDISTRIBUTION_NOT_SUCCESSFUL;
	public static String LBL_REGISTRATION_DONE_HEADER;
	public static String LBL_REGISTRATION_DONE;
	public static String LBL_REGISTRATION_DONE_OUTSTANDING;
	public static String LBL_REDISTRIBUTION_DONE;
	public static String LBL_REDISTRIBUTION_DONE_HEADER;
	public static String LBL_REDISTRIBUTION_START;
	public static String LBL_PROGRESSBAR_IN_PROGRESS;
	public static String LBL_PASSWORD_DIALOG_DESCRIPTION;
	public static String LBL_REGISTER_HEADER;
	public static String LBL_REGISTER_E2E_BUTTON;
	public static String LBL_REGISTER_SECUPASS_DESCRIPTION;
	public static String LBL_REGISTER_SECUPASS_DESCRIPTION_DOWNLOAD;
	public static String LBL_REGISTER_SECUPASS_IMPORTANT;
	public static String LBL_REGISTRATION_DESCRIPTION;
	public static String LBL_ENCRYPT_PRIVATE_KEY;
	public static String LBL_REGISTER_KEYPAIR;
	public static String LBL_CANCEL_REGISTRATION;
	public static String LBL_REGISTER;
	public static String LBL_CANCEL;
	public static String LBL_CONFIRM_CANCEL_E2EACTIVATION;

	public static String LBL_EXTRACTING_SEGMENTS;
	public static String LBL_DOWNLOADING_SEGMENT;
	public static String LBL_STARTING_DOWNLOAD;
	public static String LBL_OVERALL_PROGRESS;

	public static String LBL_SAVE_TO;
	public static String LBL_SAVE;

	public static String LBL_SERVER;
	public static String LBL_CHANGE_PASSWORD_DONE;
	public static String LBL_CHANGE_PASSWORD_BUTTON;
	public static String LBL_OLD_PASSWORD;
	public static String LBL_PASSWORD_REGEX_NOT_SATISFIED;
	public static String LBL_INSECURE_CONNECTION_WARNING;
	public static String LBL_DIALOG_PROPERTIES;
	public static String LBL_NAME;
	public static String LBL_UUID;
	public static String LBL_SENDER;
	public static String LBL_OWNER;
	public static String LBL_CONTAINS_NO_FILES;
	public static String COL_FILENAME;
	public static String COL_LAST_MODIFIED;
	public static String COL_LAST_UPLOAD_DATE;
	public static String COL_LAST_UPLOADER;
	public static String COL_FILESIZE;
	public static String COL_FILE_PATH;
	public static String LBL_LOADING;
	public static String LBL_PASSWORD_RESET_REQUIRED;
	public static String MSG_PASSWORD_RESET_REQUIRED;

	public static String LBL_SHARE_TRANSFER_BACK_TO_SHARES;
	public static String LBL_RESUME_UPLOAD_FILE_NOT_FOUND_TITLE;
	public static String LBL_RESUME_UPLOAD_FILE_NOT_FOUND_MESSAGE;
	public static String LBL_UPLOAD_START;
	public static String LBL_UPLOAD_PAUSE;
	public static String LBL_UPLOAD_DONE;
	public static String LBL_UPLOAD_SUCCESS_ANOTHER;

	/**
	 * Paired entries such as LBL_PENDING_TRANSFER and MSG_PENDING_TRANSFER are separate fields and
	 * therefore separate keys. Each one needs its own entry in every bundle file.
	 */
	public static String LBL_PENDING_TRANSFER;
	public static String MSG_PENDING_TRANSFER;
	public static String MSG_PENDING_TRANSFER_CLOSE;
	public static String LBL_SHARE_TRANSFER_CANCEL;
	public static String MSG_SHARE_TRANSFER_CANCEL;

	public static String LBL_TAB_SHARE;
	public static String LBL_TAB_SHARE_TRANSFER;
	public static String LBL_TAB_UPLOAD;
	public static String LBL_TAB_DOWNLOAD;
	public static String LBL_TAB_REDISTRIBUTE;
	public static String LBL_TAB_UPLOAD_VIEWER;
	public static String LBL_TAB_UPLOAD_VIEWER_RECIPIENTS;

	public static String MSG_SUBMIT_BOX_RECIPIENT_LABEL;
	public static String MSG_SUBMIT_BOX_TICKET_ALREADY_USED;

	public static String LBL_DELETING_IN_PROGRESS;
	public static String LBL_COPYMOVE_IN_PROGRESS;

	public static String LBL_DRAVANIX_ABOUT;
	public static String LBL_DRAVANIX_SECUTRANSFER;
	public static String LBL_DRAVANIX_ABOUT_VERSION;
	public static String LBL_DRAVANIX_ABOUT_COPYRIGHT;
	public static String LBL_DRAVANIX_ABOUT_COPYRIGHT_TEXT;

	public static String LBL_IMG_DROP_HERE;
	public static String LBL_IMB_NO_DRAG_N_DROP;

	//Images
	public static String IMG_ERROR_16;
	/**
	 * The IMG_ entries are loaded through the same bundle lookup as the texts. Like any other
	 * entry, their values can differ between locale-specific bundle files.
	 */
	public static String IMG_ERROR_48;
	public static String IMG_DROP_HERE;
	public static String IMG_SECURITY_LARGE_0;
	public static String IMG_SECURITY_LARGE_10;
	public static String IMG_SECURITY_LARGE_20;
	public static String IMG_SECURITY_LARGE_30;
	public static String IMG_SECURITY_SMALL_0;
	public static String IMG_SECURITY_SMALL_10;
	public static String IMG_SECURITY_SMALL_20;
	public static String IMG_SECURITY_SMALL_30;
	public static String IMG_FAVICON_16;
	public static String IMG_FAVICON_32;
	public static String IMG_LOGO;

	public static String LBL_DAYS;
	public static String LBL_HOURS;
	public static String LBL_MINUTES;
	public static String LBL_SECONDS;
	public static String QST_REPLACE_FILE_IN_LIST;
	public static String QST_REPLACE_FILE_IN_LIST_REMEMBER;
	public static String QST_SEND_TO_RECIPIENTS_WITHOUT_E2E_ACCOUNTS;
	public static String LBL_RECIPIENT_ADDRESS_INVALID;

	// Share specific texts
	public static String LBL_SHARE_HEADER_TEXT;
	public static String LBL_SHARE_USER_HEADER_TEXT;
	public static String LBL_SHARE_SENDER_NO_E2E_ACCOUNT_HEADER;
	public static String LBL_SHARE_SENDER_NO_E2E_ACCOUNT;
	public static String LBL_SHARE_NO_SHARES_AVAILABLE;
	public static String LBL_SHARE_PENDING_FINISHED_HEADER;
	public static String LBL_SHARE_PENDING_FINISHED;
	public static String LBL_INFO_TEXT;

	public static String LBL_USER_INPUT_TITLE;
	public static String LBL_USER_INPUT_BUTTON_TITLE;
	public static String LBL_DELETE_ONE_SHARE_USER_TITLE;
	public static String LBL_DELETE_ONE_SHARE_USER_DESCRIPTION;
	public static String LBL_DELETE_ALL_SHARE_USER_TODO;
	public static String LBL_DELETE_ALL_SHARE_USER_TITLE;
	public static String LBL_DELETE_ALL_SHARE_USER_DESCRIPTION;

	public static String LBL_REGRANT_ACCESS_USERS_TITLE;
	public static String LBL_INVITE_USER_TO_SHARE_OWNER;
	public static String LBL_INVITE_USER_TO_SHARE_DESCRIPTION;
	public static String LBL_INVITE_USER_TO_SHARE_USER_NEW;
	public static String LBL_INVITE_USER_TO_SHARE_USER_DEACTIVATED;
	public static String LBL_INVITE_USER_TO_SHARE_PENDING_E2E;
	public static String LBL_INVITE_USER_TO_SHARE_ERROR_MESSAGE;
	public static String LBL_INVITE_USER_TO_SHARE_NOT_ALLOWED_ERROR_MESSAGE;
	public static String LBL_INVITE_USER_TO_SHARE_NOT_ALLOWED_INVITATION_FORBIDDEN_ERROR_MESSAGE;
	public static String LBL_INVITE_USER_HEADER_NAME;
	public static String LBL_INVITE_USER_HEADER_EMAIL;
	public static String LBL_INVITE_USER_HEADER_STATUS;
	public static String MSG_AMOUNT_OF_SHARES_EXCEEDS_LICENSE;
	public static String MSG_AMOUNT_OF_SHARES_EXCEEDS_LICENSE_HEADER;

	public static String MSG_CHANGE_SECUPASS;
	public static String MSG_SHARE_USER_ERROR_TITLE;
	public static String MSG_SHARE_USER_ERROR_NO_MEMBERS;
	public static String MSG_SHARE_USER_ERROR_NO_DRAVANIX_USER;

	public static String MSG_ERROR_APPLET_IN_SANDBOX;
	public static String MSG_ERROR_SHARE_USER_TITLE;
	public static String MSG_ERROR_SHARE_USER_SELECT_SHARE;
	public static String MSG_ERROR_SHARE_USER_SELECT_ONE_SHARE;
	public static String MSG_EXPIRED;
	public static String MSG_EXPIRATION_VALID;
	public static String MSG_EXPIRATION_DAYS;
	public static String MSG_SEND_PENDING_DESCRIPTION;
	public static String MSG_SEND_PENDING_NONE_HEADING;
	public static String MSG_SEND_PENDING_NONE;

	public static String MSG_MESSAGE_ENCRYPTED;
	public static String MSG_OWNER_OF_SHARE_NO_DELETE;

	public static String MSG_SHARE_FAILED_PRIVATE_KEY_HEADER;
	public static String MSG_SHARE_FAILED_PRIVATE_KEY;
	public static String MSG_SHARE_LOGGED_IN_AS;
	public static String MSG_SHARE_START_FAILED;
	public static String MSG_SHARE_CONNECTION_FAILED;
	public static String MSG_SHARE_ACTIVATE_SECUPASS_HINT;
	public static String MSG_SHARE_AUTHENTIFICATION_FAILED_HEADER;
	public static String MSG_SHARE_AUTHENTIFICATION_FAILED;
	public static String MSG_SHARE_SSO_AUTHENTIFICATION_FAILED_HEADER;
	public static String MSG_SHARE_SSO_AUTHENTIFICATION_FAILED;
	public static String MSG_SHARE_SSO_AUTHENTIFICATION_FAILED_WRONG_BASE_URL;
	public static String MSG_SHARE_AUTHENTIFICATION_FAILED_DUE_SERVER_ERROR;
	public static String MSG_SHARE_NAME_ALREADY_EXISTS_HEADER;
	public static String MSG_SHARE_NAME_ALREADY_EXISTS;
	public static String MSG_SHARE_NAME_IS_RESERVED_HEADER;
	public static String MSG_SHARE_NAME_IS_RESERVED;
	public static String MSG_SHARE_NAME_EMPTY;
	public static String MSG_SHARE_NAME_EMPTY_HEADER;
	public static String MSG_SELECT_DOWNLOAD_FOLDER;
	public static String MSG_SELECT_UPLOAD_FILES;

	public static String MSG_SHARE_DOWNLOAD_WARNING;
	public static String MSG_SHARE_DOWNLOAD_DONT_WARN;
	public static String MSG_FOLDER_NOT_FOUND_HEADER;
	public static String MSG_FOLDER_NOT_FOUND;
	public static String MSG_FILE_ALREADY_EXISTS;
	public static String MSG_FILE_ALREADY_EXISTS_HEADER;
	public static String MSG_FILE_NO_LONGER_EXISTS;
	public static String MSG_SHARE_ELEMENT_ALREADY_EXISTS;
	public static String MSG_SHARE_ELEMENT_ALREADY_EXISTS_HEADER;

	public static String MSG_DOWNLOAD_CANCEL_QUESTION;
	public static String MSG_DOWNLOAD_CANCEL_QUESTION_HEADER;
	public static String MSG_UPLOAD_CANCEL_QUESTION;
	public static String MSG_UPLOAD_CANCEL_QUESTION_HEADER;
	public static String MSG_OPENING_WITH_DEFAULT;
	public static String MSG_OPENING_WITH_DEFAULT_HEADER;

	// Options while overwriting Buttontexts
	public static String LBL_OVERWRITE;
	public static String LBL_OVERWRITE_ALL;
	public static String LBL_IGNORE;
	public static String LBL_IGNORE_ALL;
	public static String LBL_RENAME;
	public static String LBL_KEEP_BOTH;
	public static String LBL_KEEP_BOTH_ALL;
	public static String LBL_REPEAT_ACTION;

	//Button texts
	public static String LBL_CANCEL_UPLOAD;
	public static String LBL_CANCEL_DOWNLOAD;

	// Miscs
	public static String LBL_INFORMATION;
	public static String LBL_SUCCESS;
	public static String LBL_ERROR;
	public static String LBL_WARNING;

	//ProgressBar Texts
	public static String MSG_PROGRESSBAR_PREPARE_UPLOAD;
	public static String MSG_PROGRESSBAR_UPLOAD_STARTED;
	public static String MSG_PROGRESSBAR_UPLOAD_PAUSED;
	public static String MSG_PROGRESSBAR_DOWNLOAD_STARTED;
	public static String MSG_PROGRESSBAR_DOWNLOAD_PROCESSING;
	public static String MSG_PROGRESSBAR_DOWNLOAD_DECRYPTING;
	public static String MSG_PROGRESSBAR_UPLOADING_FILE;
	public static String MSG_PROGRESSBAR_DOWNLOADING_FILE;
	public static String MSG_PROGRESSBAR_UPLOAD_CONNECTION_PROBLEMS;
	public static String MSG_PROGRESSBAR_UPLOAD_CONNECTION_PROBLEMS_DELAY;
	public static String MSG_PROGRESSBAR_DOWNLOAD_CONNECTION_PROBLEMS;
	public static String MSG_PROGRESSBAR_DOWNLOAD_CONNECTION_PROBLEMS_DELAY;
	public static String MSG_PROGRESSBAR_TRANSFER_PAUSED;
	public static String MSG_PROGRESSBAR_CANCELING_UPLOAD;
	public static String MSG_PROGRESSBAR_REGISTERING_FILE;
	public static String MSG_PROGRESSBAR_REGISTERING_FILES_FOR_UPLOAD;

	// Invitation to share
	public static String MSG_INVITATION_PROGRESSBAR_PREPARING;
	public static String MSG_INVITATION_PROGRESSBAR_INVITING;

	// New Password title and message
	public static String MSG_SET_NEW_PASSWORD_TITLE;
	public static String MSG_SET_NEW_PASSWORD_MESSAGE;


	// Fileexplorer Labels
	public static String LBL_MENU_DELETE_NODE;
	public static String LBL_MENU_RENAME_NODE;
	public static String LBL_MENU_DOWNLOAD_ITEMS;
	public static String LBL_MENU_COPY_NODE;
	public static String LBL_MENU_CUT_NODE;
	public static String LBL_MENU_PASTE_NODE;
	public static String LBL_MENU_OPEN_NODE;
	public static String LBL_MENU_OPEN_FOLDER;
	public static String LBL_MENU_UPLOAD_FILE;
	public static String LBL_MENU_CREATE_FOLDER;
	public static String LBL_MENU_PROPERTIES;
	public static String LBL_MENU_SEND_AS_DELIVERY;
	public static String LBL_MENU_COPY_LINK;
	public static String LBL_MENU_OPEN_FOLDER_LOCALLY;
	public static String LBL_MENU_EDIT_MEMBERS;
	public static String LBL_MENU_LEAVE_DATAROOM;
	public static String LBL_MENU_SYNC_SHARE;
	public static String LBL_SHARES_BUTTON_FILTER;
	public static String LBL_SHARES_BUTTON_ADMIN;
	public static String LBL_SHARES_BUTTON_CHANGE_VIEW;
	public static String LBL_SHARES_BUTTON_FILES;
	public static String LBL_SHARES_BUTTON_SEARCH;
	public static String LBL_SHARES_SEARCH_AREA;
	public static String LBL_SHARES_BUTTON_RELOAD;
	public static String LBL_NOTIFICATION_MENU_HIDE;

	//Fileexplorer Tooltips
	public static String TOOLTIP_COPY_TO_CLIPBOARD;
	public static String TOOLTIP_USER_RELOAD_BUTTON;
	public static String TOOLTIP_DELETE_SHARE;
	public static String TOOLTIP_SHARE_MEMBER;
	public static String TOOLTIP_RELOAD;
	public static String TOOLTIP_SEARCH;
	public static String TOOLTIP_CLEAR_SEARCH;
	public static String TOOLTIP_TREE_VIEW;
	public static String TOOLTIP_LIST_VIEW;
	public static String TOOLTIP_UPLOAD_TO_FOLDER;
	public static String TOOLTIP_DOWNLOAD_FOLDER;
	public static String TOOLTIP_SETTINGS;
	public static String TOOLTIP_ADD_SHARE;
	public static String TOOLTIP_EXPIRATION_PERIOD;
	public static String TOOLTIP_SYNCHRONIZE_SHARE;
	public static String TOOLTIP_SYNCHRONIZE_SHARE_REQUIRED;
	public static String TOOLTIP_SYNCHRONIZE_SHARE_REQUIRED_1_ITEM;
	public static String TOOLTIP_SYNCHRONIZE_SHARE_REQUIRED_MANY_ITEMS;
	public static String TOOLTIP_SYNCHRONIZE_SHARE_REQUIRED_TOO_MANY_ITEMS;


	//Dialog Title and Message
	public static String MSG_ENCRYPTED_NO_ACCESS_TITLE;
	public static String MSG_ENCRYPTED_NO_ACCESS_MESSAGE;
	public static String MSG_CONFIRM_SHARE_DELETE;
	public static String MSG_CONFIRM_FILE_DELETE;
	public static String MSG_CONFIRM_FOLDER_DELETE;
	public static String MSG_CONFIRM_ELEMENTS_DELETE;
	public static String LBL_ELEMENTS_DELETE;
	public static String LBL_FILE_DELETE;
	public static String LBL_SHARE_DELETE;
	public static String LBL_FOLDER_DELETE;
	public static String LBL_RENAME_FILE;
	public static String MSG_NODE_NAME_COLLISION;
	public static String MSG_NODE_NAME_INVALID;

	// Shares with users
	public static String TITLE_INITE_TO_SHARE;
	public static String LBL_RENAME_SHARE;

	public static String MSG_SHARE_NAME_COLLISION;
	public static String MSG_SHARE_NAME_INVALID;

	public static String TOOLTIP_INVITE_USER_TO_SHARE;

	//Tooltip for box edit
	public static String TOOLTIP_UPLOAD;
	public static String TOOLTIP_EMAILS;
	public static String TOOLTIP_SUBJECT;
	public static String TOOLTIP_SECURITY_LEVEL;
	public static String TOOLTIP_FILES;
	public static String TOOLTIP_MESSAGE;

	//Error Messages for Java version
	public static String MSG_INVALID_JAVA_VERSION;
	public static String MSG_INVALID_JAVA_VERSION_HEADER;

	//Proxy Dialog
	public static String TITLE_PROXY_DIALOG;
	/**
	 * Fields are grouped only for readability. The blank lines and comments between groups have no
	 * effect on which fields init loads.
	 */
	public static String LBL_PROXY_NO_PROXY;
	public static String LBL_PROXY_DETECT_AUTOMATICALLY;
	public static String LBL_PROXY_MANUAL_SETTINGS;
	public static String LBL_PROXY_ADDRESS;
	public static String LBL_PROXY_PORT;
	public static String LBL_PROXY_USE_AUTHENTICATION;


	public static String LBL_SSO_ENABLED;
	public static String TITLE_SSO_ENABLED_WARNING;
	public static String MSG_SSO_ENABLED_WARNING;


	public static String LBL_PROXY_USERNAME;
	public static String LBL_PROXY_PASSWORD;
	public static String MSG_PROXY_SERVER_EMPTY;
	public static String MSG_PROXY_INCORRECT_PORT;
	public static String MSG_INCORRECT_CONNECTION_TIMEOUT;
	public static String MSG_PROXY_USERNAME_EMPTY;

	//Invite Dialog additional messages
	public static String LBL_INVITE_DIALOG_CHECKBOX_MEMBER_ACCESS;
	public static String LBL_INVITE_DIALOG_CHECKBOX_MEMBER_INVITE;
	public static String LBL_INVITE_DIALOG_CHECKBOX_MEMBER_ACCESS_TOOLTIP;
	public static String LBL_INVITE_DIALOG_CHECKBOX_MEMBER_INVITE_TOOLTIP;

	public static String LBL_SHARES_FILTER_ALL;
	public static String LBL_SHARES_FILTER_FAVORITES;
	public static String LBL_SHARES_FILTER_CREATOR;
	public static String LBL_SHARES_FILTER_NODES;
	public static String LBL_SHARES_FILTER_ALL_TOOLTIP;
	public static String LBL_SHARES_FILTER_FAVORITES_TOOLTIP;
	public static String LBL_SHARES_FILTER_CREATOR_TOOLTIP;
	public static String LBL_SHARES_FILTER_ALL_TITLE;
	public static String LBL_SHARES_FILTER_FAVORITES_TITLE;
	public static String LBL_SHARES_FILTER_CREATOR_TITLE;

	public static String MSG_DISCLAIMER_NOT_ACCEPTED_MESSAGE;
	public static String MSG_DISCLAIMER_NOT_ACCEPTED_TITLE;
	public static String MSG_REVIEW_FAILED_OR_NOT_FINISHED_TITLE;
	public static String MSG_REVIEW_FAILED_OR_NOT_FINISHED_MESSAGE;
	public static String MSG_CHANGE_PASSWORD_IN_PROGRESS_MESSAGE;
	public static String MSG_CHANGE_PASSWORD_IN_PROGRESS_TITLE;
	public static String MSG_CHANGE_PASSWORD_IN_PROGRESS;

	//messages for conflict resolution dialog
	public static String MSG_SYNC_CANCEL_SYNCHRONIZATION_CONFIRMATION;
	public static String MSG_SYNC_CANCEL_SYNCHRONIZATION_TITLE;

	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_HEADER;
	public static String BTN_SYNC_KEEP_LOCAL;
	public static String BTN_SYNC_KEEP_REMOTE;
	public static String BTN_SYNC_CANCEL_SYNCHRONIZATION;
	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION;
	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION_FILENAME;
	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION_LOCAL_FILE;
	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION_REMOTE_FILE;
	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_CB_APPLY_FOR_ALL;

	//messages for confirmation and status dialogs
	public static String MSG_SYNC_CONFIRMATION_CANCEL_CONFIRMATION;
	public static String MSG_SYNC_CONFIRMATION_CANCEL_TITLE;

	public static String BTN_SYNC_SYNCHRONIZE;
	public static String BTN_SYNC_MINIMIZE;
	public static String LBL_SYNC_CONFIRMATION_TITLE;
	public static String LBL_SYNC_CONFIRMATION_HEADER;

	public static String LBL_SYNC_MAIN_DIALOG_HEADER;
	public static String BTN_SYNC_STOP_SYNCHRONIZATION;
	public static String BTN_SYNC_FINISHED_CLOSE_WINDOW;
	public static String LBL_SYNC_STATUS_SCANNING;
	public static String LBL_SYNC_STATUS_INDEXING;
	public static String LBL_SYNC_STATUS_INDEXING_COMPLETED;
	public static String LBL_SYNC_STATUS_SYNCHRONIZING;
	public static String LBL_SYNC_STATUS_SHARE_UP_TO_DATE_HEADER;
	public static String LBL_SYNC_STATUS_SHARE_UP_TO_DATE_TEXT;
	public static String LBL_SYNC_STATUS_COMPLETED;
	public static String LBL_SYNC_STATUS_COMPLETED_FILE_SYNCHRONIZED;
	public static String LBL_SYNC_STATUS_COMPLETED_FILES_SYNCHRONIZED;
	public static String LBL_SYNC_STATUS_COMPLETED_ITEM_SKIPPED;
	public static String LBL_SYNC_STATUS_COMPLETED_ITEMS_SKIPPED;
	public static String LBL_SYNC_STATUS_SYNCHRONIZING_FILES;
	public static String LBL_SYNC_STATUS_SYNCHRONIZED_FILES;
	public static String LBL_SYNC_STATUS_CANCELED;
	public static String LBL_SYNC_STATUS_TRYING_TO_CANCEL_SYNC;
	/**
	 * Like every field, this one is read as a plain string. Nothing in this class parses or
	 * applies format patterns, and getMessage handles only {n} placeholders.
	 */
	public static String LBL_SYNC_SYNCHRONIZATION_CONFLICT_DATE_FORMAT;

	public static String LBL_SYNC_SHARE_LOCATION_DIALOG_TITLE;
	public static String LBL_SYNC_SHARE_LOCATION_DIALOG_LBL_LOCATION;

	public static String MSG_SYNC_WORKSPACE_LOCATION_PATH_USED;
	public static String MSG_SYNC_WORKSPACE_LOCATION_PATH_EXISTS;
	public static String MSG_SYNC_WORKSPACE_LOCATION_PATH_EXISTS_CONFIRMATION;
	public static String MSG_SYNC_WORKSPACE_LOCATION_PATH_EXISTS_CONFIRMATION_HEADER;
	public static String LBL_SYNC_STATUS_WORKSPACE_LOCATION_RESOLUTION_STARTED;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_FAILED;
	public static String MSG_SYNC_OPEN_FILE_DATAROOM_NOT_SYNCHRONIZED_TITLE;
	public static String MSG_SYNC_OPEN_FILE_FILE_NOT_SYNCHRONIZED;
	public static String MSG_SYNC_OPEN_FILE_SHARE_NOT_SYNCHRONIZED;
	public static String MSG_SYNC_OPEN_FILE_FILE_REMOVED;
	public static String MSG_SYNC_OPEN_FILE_FILE_REMOVED_HEADER;

	public static String LBL_SYNC_RUN_LOCAL_FILE_DIALOG_TITLE;
	public static String LBL_SYNC_RUN_LOCAL_FILE_DIALOG_MESSAGE;
	public static String LBL_SYNC_RUN_LOCAL_FILE_DIALOG_OPTION_USE_REMOTE;
	public static String LBL_SYNC_RUN_LOCAL_FILE_DIALOG_OPTION_KEEP_LOCAL;
	public static String LBL_SYNC_RUN_LOCAL_FILE_DIALOG_OK;

	public static String LBL_SYNC_DOWNLOAD_FILE_DIALOG_TITLE;
	public static String LBL_SYNC_DOWNLOAD_FILE_DIALOG_MESSAGE;
	public static String LBL_SYNC_DOWNLOAD_FILE_DIALOG_DO_NOT_SHOW_AGAIN;

	public static String MSG_SYNC_EXCLUDED_FROM_SYNCHRONIZATION_TITLE;
	public static String MSG_SYNC_EXCLUDED_FROM_SYNCHRONIZATION;
	public static String MSG_SYNC_FILENAME_WITH_FORBIDDEN_CHARACTERS_TITLE;
	public static String MSG_SYNC_FILENAME_WITH_FORBIDDEN_CHARACTERS;
	public static String MSG_SYNC_FILENAME_WITH_FORBIDDEN_CHARACTERS_PATTERN;
	public static String MSG_SYNC_WAIT_FOR_INDEXING;

	// Synchronization status messages inside of dialog (for single nodes)
	public static String LBL_SYNC_STATUS_LOCAL_FILE_CREATED;
	public static String LBL_SYNC_STATUS_LOCAL_FILE_UPDATED;
	public static String LBL_SYNC_STATUS_LOCAL_FILE_DELETED;

	public static String LBL_SYNC_STATUS_REMOTE_FILE_CREATED;
	public static String LBL_SYNC_STATUS_REMOTE_FILE_UPDATED;
	public static String LBL_SYNC_STATUS_REMOTE_FILE_DELETED;
	public static String LBL_SYNC_STATUS_REMOTE_FILE_INCOMPLETE;
	public static String LBL_SYNC_STATUS_REMOTE_FILE_INCOMPLETE_HINT;

	public static String LBL_SYNC_STATUS_BOTH_FILES_CREATED;
	public static String LBL_SYNC_STATUS_BOTH_FILES_UPDATED;
	public static String LBL_SYNC_STATUS_BOTH_FILES_EQUAL;

	public static String LBL_SYNC_STATUS_LOCAL_FOLDER_CREATED;
	public static String LBL_SYNC_STATUS_LOCAL_FOLDER_UPDATED;
	public static String LBL_SYNC_STATUS_LOCAL_FOLDER_DELETED;

	public static String LBL_SYNC_STATUS_REMOTE_FOLDER_CREATED;
	public static String LBL_SYNC_STATUS_REMOTE_FOLDER_UPDATED;
	public static String LBL_SYNC_STATUS_REMOTE_FOLDER_DELETED;

	/**
	 * Extra whitespace in a declaration does not matter; the key is the field's name as returned
	 * by Field.getName().
	 */
	public static String  LBL_SYNC_STATUS_BOTH_FOLDERS_CREATED;
	public static String LBL_SYNC_STATUS_BOTH_FOLDERS_UPDATED;
	public static String LBL_SYNC_STATUS_BOTH_FOLDERS_EQUAL;

	public static String LBL_SYNC_STATUS_UPDATE_LOCAL_FILE;
	public static String LBL_SYNC_STATUS_UPDATE_LOCAL_FILE_DELETE_EXISTING;

	public static String LBL_SYNC_STATUS_UPDATE_REMOTE_FILE;
	public static String LBL_SYNC_STATUS_UPDATE_REMOTE_FILE_DELETE_EXISTING;


	public static String LBL_SYNC_STATUS_REMOVE_REMOTE_FILE;
	public static String LBL_SYNC_STATUS_REMOVE_LOCAL_FILE;
	public static String LBL_SYNC_STATUS_IGNORE_FILE;
	public static String LBL_SYNC_STATUS_SKIP_REMOTE_INCOMPLETE;
	public static String LBL_SYNC_STATUS_SKIP_REMOTE_UNRELEASED;
	public static String LBL_SYNC_STATUS_SKIP_HINT;
	public static String LBL_SYNC_STATUS_UPDATE_LOCAL_FOLDER;
	public static String LBL_SYNC_STATUS_UPDATE_REMOTE_FOLDER;
	public static String LBL_SYNC_STATUS_REMOVE_REMOTE_FOLDER;
	public static String LBL_SYNC_STATUS_REMOVE_LOCAL_FOLDER;
	public static String LBL_SYNC_STATUS_IGNORE_FOLDER;

	public static String LBL_SYNC_STATUS_FILE_SYNCHRONIZED;
	public static String LBL_SYNC_STATUS_FOLDER_SYNCHRONIZED;
	public static String LBL_SYNC_STATUS_SKIPPED_REMOTE_INCOMPLETE;

	// Synchrononization status messages inside of dialog (for whole share)
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_FILES_DOWNLOAD;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_FILES_UPLOAD;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_FOLDERS_CREATE;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_ITEMS_DELETE;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_ITEMS_SKIP;

	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_1_FILE_DOWNLOAD;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_1_FILE_UPLOAD;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_1_FOLDER_CREATE;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_1_ITEM_DELETE;
	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_1_ITEM_SKIP;

	public static String LBL_SYNC_STATUS_SYNCHRONIZATION_CONFIRMATION;


	/**
	 * Each value is fetched once per init run and kept in its field. Reading the field later does
	 * not consult the bundle again.
	 */
	public static String MSG_MAC_OPEN_FILE_ERROR;

	public static String MSG_SEND_WITH_NO_FILES_ATTACHED;
	public static String TITLE_SEND_WITH_NO_FILES_ATTACHED;
	public static String TIP_SEND_WITH_NO_FILES_ATTACHED_AND_LEVEL_3;
	public static String MSG_SUBMIT_BOX_MESSAGE_SUBJECT;

	public static String ACCESS_DENIED_TITLE;
	public static String ACCESS_DENIED_DESC;
	public static String SESSION_EXPIRED_TITLE;
	public static String SESSION_EXPIRED_DESC;
	public static String MSG_UPDATE_DOWNLOADLINK_TEXT;
	public static String NEW_FOLDER_DESC;
	public static String SYS_INIT_MESSAGES;


	// Uploadticket
	public static String LBL_UPLOAD_DENIED_LIMIT_REACHED;
	public static String MSG_UPLOAD_DENIED_LIMIT_REACHED;
	public static String MSG_UPLOAD_DENIED_LIMIT_WITH_FILE_REACHED;
	public static String INPUT_FIELD_LENGTH_ERROR;
	public static String INPUT_FIELD_CONTAINS_SPECIAL_CHARACTER;


	public static String LBL_SYNC_PATH_DESCRIPTION;
	public static String LBL_SYNC_PATH_CHOOSE_PATH;
	public static String LBL_LOG_LEVEL_DESCRIPTION;
	public static String LBL_LOG_LEVEL_DROP_DOWN;
	public static String BTN_OPEN_LOG_FOLDER;
	public static String TOOLTIP_OPEN_LOG_FOLDER;
	public static String TOOLTIP_ATTACH_LOG_TO_MAIL;
	public static String LBL_LOGGING;
	public static String LBL_SHARE_SETTINGS;
	public static String MSG_COULD_NOT_OPEN_LOG_FOLDER;
	public static String MSG_COULD_NOT_CREATE_SYNC_FOLDER;

	public static String LBL_CONNECTION_TIMEOUT;
	public static String LBL_SHOW_FOLDER_METADATA;
	public static String LBL_SHOW_FOLDER_METADATA_DESCRIPTION;
	public static String LBL_RECIPIENT;
	public static String LBL_COMMIT_DATE;

	public static String LBL_DL_TICKET_TABLE_HINT;

	// Uploadticket successfully paused.
	public static String DLG_UPLOAD_SUCCESSFULLY_PAUSED_MESSAGE;
	/**
	 * A field declared after this point would still be loaded, as long as it stays public static.
	 * The protected locale field and the private fields below are not returned by getFields, so
	 * init never overwrites them.
	 */
	public static String DLG_UPLOAD_SUCCESSFULLY_PAUSED_TITLE;

	@Getter
	protected static Locale locale = Locale.getDefault();

	/**
	 * Starts as true so that the first getResourceBundle call loads the bundle. setLocale sets it
	 * to true again to force a reload for the new locale.
	 */
	private static boolean dirty = true;
	/**
	 * Bundle cached between lookups. It is null until the first getResourceBundle call and is
	 * replaced only when dirty is set.
	 */
	private static ResourceBundle resourceBundle;

	static {
		// Runs after the static field initializers above, so locale and dirty already hold their
		// initial values. If this block were moved above them, init would run with a null locale.
		// An exception that init does not catch, such as the MissingResourceException from
		// getBundle when no bundle exists, aborts class initialization with
		// ExceptionInInitializerError.
		init();
	}

	/**
	 * Fills every public static field from the bundle for the current locale, then makes that
	 * locale the default for Swing components created afterwards. It is called from the static
	 * block and from setLocale, so it must leave the fields consistent with the locale field.
	 */
	private static void init() {
		// getFields returns only public fields, including inherited ones (there are none here), so
		// locale and the private members are never touched.
		Field[] fields = Messages.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// This is an exact comparison, not a bit test: a field that is public static volatile
			// or public static transient has a different modifier value and is left alone.
			if (field.getModifiers() == 9) // public static (8+1)
				try {
					// The field is static, so the target object is null; for the field LBL_OK the
					// value is getString("LBL_OK"). Any exception from getString other than the
					// two caught types propagates out of init, stops the loop and leaves the later
					// fields with their previous values.
					field.set(null, getString(field.getName()));
				} catch (IllegalArgumentException | IllegalAccessException e) {
					// A reflection failure on one field is only logged. The loop continues, and
					// that field keeps its previous value, which is null on the first run.
					log.error("Error initializing messages", e);
				}
		}

		// Set proper locale for all JComponents in JVM
		JComponent.setDefaultLocale(locale);
		// fields.length counts every public field returned by getFields, so the logged number also
		// includes any field that was skipped or failed.
		log.info("{} messages successfully initialized for locale: {}", fields.length, locale);
	}

	/**
	 * Looks up one key via ResourceUtil against the bundle from getResourceBundle. The bundle is
	 * requested on each call but reloaded only when dirty is set.
	 */
	private static String getString(String key) {
		return ResourceUtil.getUtf8StringFromResourceBundle(key, Messages.getResourceBundle());
	}

	/**
	 * Set the {@link Locale} for the messages and reload them.
	 *
	 * @param locale the new default locale
	 */
	public static void setLocale(Locale locale) {
		// Locale.setDefault rejects null with a NullPointerException, so a null argument fails
		// here before any state in this class changes. This call also changes the default for the
		// whole JVM, which affects other locale-sensitive code.
		Locale.setDefault(locale);
		// Must be stored before init runs, because getResourceBundle passes this field, not the
		// JVM default, to getBundle.
		Messages.locale = locale;
		// Without this, the cached bundle for the old locale would be reused and init would reload
		// the same texts.
		dirty = true;
		log.info("Setting locale to default to: {}", locale);
		// Reassigns every text field from the new bundle and updates the Swing default locale.
		// Components and Strings obtained before this call are not updated.
		init();
	}

	/**
	 * Get the {@link ResourceBundle} with messages for the current locale
	 *
	 * @return the message bundle
	 */
	public static ResourceBundle getResourceBundle() {
		// Reloads when setLocale has marked the cache as stale or when nothing is cached yet.
		// ResourceBundle.getBundle keeps its own cache, so reloading for the same locale can
		// return the same bundle instance.
		if (dirty || resourceBundle == null)
			resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
		// Cleared on every call, so within one init run only the first field lookup reloads the
		// bundle and the rest reuse it.
		dirty = false;
		return resourceBundle;
	}

	/**
	 * Replace the placeholders {0}, {1}, ... in the given message with the arguments.
	 *
	 * @param key the message text
	 * @param args the values for the placeholders
	 * @return <code>String</code> with possibly replaced values (e.g. {0})
	 */
	public static String getMessage(final String key, final Object... args) {
		// The key is passed to Assert before the args shortcut, so that check applies even when no
		// arguments are given.
		Assert.notNullOrEmpty(key, "Message key may not be null or empty!");
		// ArrayUtils.isEmpty is true for a null or zero-length array, so getMessage(text) returns
		// the text unchanged, with any {0} left in place. A single null passed as (Object) null is
		// a one-element array instead, and it is inserted as "null".
		if (ArrayUtils.isEmpty(args)) return key;

		// The key parameter is the text to format, not a bundle key; nothing is looked up in the
		// bundle here.
		String result = key;
		// The placeholder number matches each argument's position: args[0] fills {0}, args[1]
		// fills {1}, and so on.
		int index = 0;
		for (final Object o : args) {
			// String concatenation turns null into "null" and any other object into its toString()
			// result. quoteReplacement escapes backslashes and dollar signs, so an argument such
			// as "$5" or a path with backslashes is inserted literally instead of being read by
			// replaceAll as a group reference or an escape.
			String replacement = Matcher.quoteReplacement("" + o);
			// replace all occurences of the placeholder regexp "{i}" with the current string
			result = result.replaceAll("\\{" + index + "\\}", replacement);
			// Arguments are applied one after another to the growing result, so text inserted for
			// an earlier index is searched again by later ones: with text "{0}" and args "{1}",
			// "x", the result is "x". For example, "{0} of {1} files" with 3 and 10 gives "3 of 10
			// files". A placeholder with no matching argument, such as {2} here, stays as it is,
			// and forms such as {0,number} do not match the pattern and are left untouched.
			index++;
		}
		return result;
	}

	/**
	 * Private and empty, so the class cannot be instantiated; all of its state is static.
	 */
	private Messages() {
	}
}

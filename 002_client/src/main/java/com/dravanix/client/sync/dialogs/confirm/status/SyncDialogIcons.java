/*
 * Builds and caches the icons shown for sync statuses in the confirmation dialog. A lazily created
 * single instance first fills a status-to-glyph map, then wraps the folder icon with each glyph as
 * an overlay. File icons are built on demand from the system icon for the file's extension, with
 * the same overlay, and cached per status and extension. getIcon chooses the folder or file path
 * by its isFile flag.
 */
package com.dravanix.client.sync.dialogs.confirm.status;

import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntrySynchronizedStatus;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility class for providing the correct Icon for a given status. The provided icon
 * depends on whether a file or folder is rendered.
 */
public class SyncDialogIcons {
    public static final IconCode OVERLAY_FILE_UNSYNCHRONIZED_ICON_PATH = FontAwesome.ASTERISK;
    public static final Icon PANEL_ICON_SHARE_SYNCHRONIZED_PATH = IconFontSwing.buildIcon(FontAwesome.EXCHANGE, FontAwesomeUtil.FONT_SIZE_SMALL);
    // the different actions to choose from (included in other icons to
    // indicate also the source/destination)
    public static final IconCode ICON_NEW = FontAwesome.ASTERISK;
    public static final IconCode ICON_DELETE = FontAwesome.BAN;
    public static final IconCode ICON_MANUAL = FontAwesome.BOLT;
    public static final IconCode ICON_UPLOAD = FontAwesome.ARROW_UP;
    public static final IconCode ICON_BOTH = FontAwesome.ARROWS_V;
    public static final IconCode ICON_DOWNLOAD = FontAwesome.ARROW_DOWN;
    public static final IconCode ICON_SUCCESS = FontAwesome.CHECK;
    /**
     * Same glyph as ICON_SUCCESS; the two differ only by the color given in initStatusIcons.
     */
    public static final IconCode ICON_IGNORE = FontAwesome.CHECK;
    public static final IconCode ICON_SKIP_NO_ACCESS = FontAwesome.EXCLAMATION_CIRCLE;
    public static final IconCode ICON_SKIP_INCOMPLETE = FontAwesome.SPINNER;

    /**
     * In initStatusIcons, COLOR_IMPORTANT marks locally created items and manually resolved
     * transfers, and COLOR_ERROR is used only for removals.
     */
    public static final Color COLOR_IMPORTANT = FontAwesomeUtil.WARNING_COLOR;
    public static final Color COLOR_NORMAL = FontAwesomeUtil.INFO_COLOR;
    public static final Color COLOR_UNIMPORTANT = FontAwesomeUtil.DEFAULT_COLOR;
    public static final Color COLOR_SUCCESS = FontAwesomeUtil.SUCCESS_COLOR;
    public static final Color COLOR_ERROR = FontAwesomeUtil.ERROR_COLOR;
    public static final Color COLOR_SKIPPED = FontAwesomeUtil.SKIPPED_COLOR;

    /**
     * The overlay glyph sits 5 px to the right of and 2 px above the base icon's top-left corner.
     */
    private static final int OVERLAY_OFFSET_X = 5;
    private static final int OVERLAY_OFFSET_Y = -2;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SyncDialogIcons instance;
    /**
     * One glyph per status. Keys come from the indexed, required-action and synchronized statuses
     * alike, and several keys share one icon instance.
     */
    private Map<SyncQueueEntryStatus, Icon> statusIcons;
    /**
     * Prebuilt in the constructor with one overlay icon per statusIcons key, so it covers exactly
     * the same statuses.
     */
    private Map<SyncQueueEntryStatus, Icon> folderIcons;
    /**
     * Holds finished file icons, keyed by the status's string form followed by the extension; for
     * example, extension pdf gives the status text with pdf appended.
     */
    private Map<String, Icon> fileIcons;
    /**
     * Holds the system base icon per extension and is shared across statuses, so IconProvider is
     * asked about each extension only once.
     */
    private Map<String, Icon> mimeTypeCache = new HashMap<>();
    private Icon successIcon;

    private SyncDialogIcons() {
        this.fileIcons = new HashMap<>();
        this.statusIcons = new HashMap<>();
        this.folderIcons = new HashMap<>(20);

        // The status glyphs must exist before the loop below wraps each one; 12 is the glyph size.
        initStatusIcons(this.statusIcons, 12);

        // One folder base icon serves all folder statuses.
        Icon folderBaseIcon = IconProvider.getInstance().getFolderIcon();

        for (Map.Entry<SyncQueueEntryStatus, Icon> mapping : this.statusIcons.entrySet()) {
            OverlayIcon icon = new OverlayIcon(folderBaseIcon, mapping.getValue());
            icon.setOverlayedOffset(OVERLAY_OFFSET_X, OVERLAY_OFFSET_Y);
            this.folderIcons.put(mapping.getKey(), icon);
        }
    }

    public static SyncDialogIcons getInstance() {
        if (SyncDialogIcons.instance == null) {
            SyncDialogIcons.instance = new SyncDialogIcons();
        }
        return SyncDialogIcons.instance;
    }

    private Icon getFileIcon(SyncQueueEntryStatus status, String fileName) {
        // Commons IO returns an empty string for a name without an extension, so all such files
        // share the empty key in both caches; null comes only from a null name.
        String extension = FilenameUtils.getExtension(fileName);
        Icon baseIcon = null;
        if (extension != null) {
            // A hit here returns the finished overlay icon without calling IconProvider.
            if (this.fileIcons.get(status + extension) != null) {
                return this.fileIcons.get(status + extension);
            } else if (this.mimeTypeCache.get(extension) != null) {
                baseIcon = this.mimeTypeCache.get(extension);
            }
        }

        if (baseIcon == null) {
            // extension not found in mime type cache. Find the icon for this
            // extension, or the default if none can be shown for it
            IconProvider iconProvider = IconProvider.getInstance();
            baseIcon = iconProvider.getSystemIcon(fileName);
            if (baseIcon == null) {
                // When the system offers no icon for this name, the icon for a plain text file
                // name is used as the default.
                baseIcon = iconProvider.getSystemIcon("unknown.txt");
            }

            if (extension != null) {
                this.mimeTypeCache.put(extension, baseIcon);
            }
        }

        // extension mime type icon found, now just overlay the status icon
        Icon overlay = this.statusIcons.get(status);

        OverlayIcon icon = new OverlayIcon(baseIcon, overlay);
        icon.setOverlayedOffset(OVERLAY_OFFSET_X, OVERLAY_OFFSET_Y);
        // With a null extension, the key becomes the status text followed by null.
        this.fileIcons.put(status + extension, icon);
        return icon;
    }

    private Icon getFolderIcon(SyncQueueEntryStatus status) {
        // Returns null for any status that initStatusIcons did not put into statusIcons.
        return this.folderIcons.get(status);
    }

    /**
     * fileName is read only for files; folder icons depend on the status alone.
     */
    public Icon getIcon(SyncQueueEntryStatus status, boolean isFile, String fileName) {
        Icon icon;
        if (isFile) {
            icon = getFileIcon(status, fileName);
        } else {
            icon = getFolderIcon(status);
        }

        return icon;
    }

    /**
     * A 16 px circled check built in initStatusIcons, kept apart from the 12 px status glyphs.
     */
    public Icon getSuccessIcon() {
        return this.successIcon;
    }

    /**
     * size applies to every status glyph, while the success icon keeps a fixed 16. Each icon is
     * built once and reused across keys; for example, removalNeeded serves both delete statuses
     * and both manual removals.
     */
    private void initStatusIcons(Map<SyncQueueEntryStatus, Icon> map, int size) {
        Icon locallyNewIcon = IconFontSwing.buildIcon(ICON_NEW, size, COLOR_IMPORTANT);
        Icon remotelyNewIcon = IconFontSwing.buildIcon(ICON_NEW, size, COLOR_NORMAL);
        Icon normalUploadIcon = IconFontSwing.buildIcon(ICON_UPLOAD, size, COLOR_NORMAL);
        Icon importantUploadIcon = IconFontSwing.buildIcon(ICON_UPLOAD, size, COLOR_IMPORTANT);
        Icon normalDownloadIcon = IconFontSwing.buildIcon(ICON_DOWNLOAD, size, COLOR_UNIMPORTANT);
        Icon importantDownloadIcon = IconFontSwing.buildIcon(ICON_DOWNLOAD, size, COLOR_IMPORTANT);
        Icon bothUpdatedIcon = IconFontSwing.buildIcon(ICON_BOTH, size, COLOR_NORMAL);
        Icon removalNeeded = IconFontSwing.buildIcon(ICON_DELETE, size, COLOR_ERROR);
        Icon successIcon = IconFontSwing.buildIcon(ICON_SUCCESS, size, COLOR_SUCCESS);
        Icon ignoreIcon = IconFontSwing.buildIcon(ICON_IGNORE, size, COLOR_NORMAL);
        Icon skipIncompleteIcon = IconFontSwing.buildIcon(ICON_SKIP_INCOMPLETE, size, COLOR_SKIPPED);
        Icon skipNoAccessIcon = IconFontSwing.buildIcon(ICON_SKIP_NO_ACCESS, size, COLOR_SKIPPED);
        Icon skipNoAccessDefaultColorIcon = IconFontSwing.buildIcon(ICON_SKIP_NO_ACCESS, size, COLOR_NORMAL);
        this.successIcon = IconFontSwing.buildIcon(FontAwesome.CHECK_CIRCLE, 16, COLOR_SUCCESS);

        // Local updates use the download arrow, in the warning color only once they have been
        // manually resolved.
        map.put(SyncQueueEntryIndexedStatus.LOCAL_CREATED, locallyNewIcon);
        map.put(SyncQueueEntryIndexedStatus.LOCAL_UPDATED, normalDownloadIcon);
        map.put(SyncQueueEntryIndexedStatus.LOCAL_UPDATED_MANUALLY_RESOLVED, importantDownloadIcon);
        map.put(SyncQueueEntryIndexedStatus.LOCAL_DELETED, removalNeeded);

        // Remote updates mirror this with the upload arrow. Remote incomplete and remote
        // unreleased get the spinner and the exclamation glyph in the skipped color.
        map.put(SyncQueueEntryIndexedStatus.REMOTE_UPDATED, normalUploadIcon);
        map.put(SyncQueueEntryIndexedStatus.REMOTE_UPDATED_MANUALLY_RESOLVED, importantUploadIcon);
        map.put(SyncQueueEntryIndexedStatus.REMOTE_CREATED, remotelyNewIcon);
        map.put(SyncQueueEntryIndexedStatus.REMOTE_DELETED, removalNeeded);
        map.put(SyncQueueEntryIndexedStatus.REMOTE_INCOMPLETE, skipIncompleteIcon);
        map.put(SyncQueueEntryIndexedStatus.REMOTE_UNRELEASED, skipNoAccessIcon);

        // Entries created on both sides or equal on both sides reuse the info-colored new glyph,
        // and entries updated on both sides get the vertical double arrow.
        map.put(SyncQueueEntryIndexedStatus.BOTH_CREATED, remotelyNewIcon);
        map.put(SyncQueueEntryIndexedStatus.BOTH_UPDATED, bothUpdatedIcon);
        map.put(SyncQueueEntryIndexedStatus.BOTH_EQUAL, remotelyNewIcon);

        // The manual variants use the warning-colored arrows, except
        // UPDATE_LOCAL_MANUALLY_CREATE_NEW, which shares the plain download arrow with the silent
        // local update.
        map.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_CREATE_NEW, normalDownloadIcon);
        map.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_DELETE_EXISTING, importantDownloadIcon);
        map.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_SILENTLY, normalDownloadIcon);
        map.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_CREATE_NEW, importantUploadIcon);
        map.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_DELETE_EXISTING, importantUploadIcon);
        map.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_SILENTLY, normalUploadIcon);
        map.put(SyncQueueEntryStatusRequiredAction.REMOVE_REMOTE_MANUALLY, removalNeeded);
        map.put(SyncQueueEntryStatusRequiredAction.REMOVE_LOCAL_MANUALLY, removalNeeded);

        // the icon used for ignore is the same for manual ignores and automatic
        // ones
        // (they're only different in their text)
        map.put(SyncQueueEntryStatusRequiredAction.IGNORE_MANUALLY, ignoreIcon);
        map.put(SyncQueueEntryStatusRequiredAction.IGNORE, ignoreIcon);
        map.put(SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE, skipIncompleteIcon);
        map.put(SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED, skipNoAccessIcon);

        // Entries skipped after syncing use the exclamation glyph in the info color. This includes
        // the incomplete case, which shows the spinner before syncing.
        map.put(SyncQueueEntrySynchronizedStatus.SYNCHRONIZED, successIcon);
        map.put(SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_INCOMPLETE, skipNoAccessDefaultColorIcon);
        map.put(SyncQueueEntrySynchronizedStatus.SKIPPED_FILE_NOT_FOUND, skipNoAccessDefaultColorIcon);
    }
}

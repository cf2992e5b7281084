package com.dravanix.client.swing.ui;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.share.model.NodesListWrapper;
import com.dravanix.client.swing.share.model.OwnerListWrapper;
import com.dravanix.client.swing.share.model.ShareListWrapper;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.client.sync.dialogs.confirm.status.OverlayIcon;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.util.Assert;

import java.awt.Color;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Singleton to provide icons from different sources.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public class IconProvider {

	/**
	 * path of the spinner icon for loading dialogs.
	 */
	private final static String IMG_LOADING_SPINNER_GIF = "img/loading/spinner.gif";


	/**
	 * path of the loading bar icon for loading dialogs.
	 */
	private final static String IMG_LOADING_BAR_GIF = "img/loading/loadingbar.gif";

	/**
	 * The singleton instance
	 */
	private static IconProvider instance = new IconProvider();

	/**
	 * Get the instance of this provider.
	 * 
	 * @return the instance of this icon provider
	 */
	public static IconProvider getInstance() {
		// The instance is created when the class loads, so this never returns null and needs no
		// locking.
		return instance;
	}

	/**
	 * Loads the icon for the given path.
	 * 
	 * @param path
	 *          the absolute path of an image
	 * @return a image icon
	 */
	public static ImageIcon loadIconFromPath(String path) {
		return SwingResourceManager.getIcon(path);
	}

	/**
	 * Get a folder icon which should be used for all folders like shares in
	 * workspace and so on
	 * 
	 * @return an icon for the folder
	 */
	public Icon getFolderIcon() {
		// A new 16px icon is built on every call. FontAwesome must already be registered with
		// IconFontSwing before this is called.
		return IconFontSwing.buildIcon(FontAwesome.FOLDER_O, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DRAVANIX_COLOR);
	}

	/**
	 * Returns a icon for a node. The icon depends always on the node class.
	 * 
	 * @param node
	 *          the node
	 * @return a node icon
	 */
	public Icon getNodeIcon(INode node) {
		if(node != null) {
			// The wrapper types are tested before IShare and IFileNode. A wrapper that also
			// implements one of those interfaces still gets the favicon.
			if(node instanceof ShareListWrapper || node instanceof NodesListWrapper) {
				return SwingResourceManager.getIcon(Messages.IMG_FAVICON_16);
			} else if(node instanceof OwnerListWrapper) {
				OwnerListWrapper x = (OwnerListWrapper)node;
				// getName() must not be null here. The name equal to NAME_KEY gets the group icon,
				// and any other owner gets the single-user icon.
				if(x.getName().equals(OwnerListWrapper.NAME_KEY)) {
					return IconFontSwing.buildIcon(FontAwesome.USERS, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DRAVANIX_COLOR);
				} else {
					return IconFontSwing.buildIcon(FontAwesome.USER, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DRAVANIX_COLOR);
				}
			} else if(node instanceof IShare) {
				return SwingResourceManager.getIcon(Messages.IMG_SECURITY_SMALL_20);
			} else if(node instanceof IFileNode) {
				// try to return icon of ending
				return getSystemIcon(node.getName());
			} else {
				// Any node type not matched above falls back to the folder icon.
				return getFolderIcon();
			}
		}
		// A null node yields no icon, so callers must handle null.
		return null;
	}

	/**
	 * Get the icon for the given file name
	 * 
	 * @param fileName
	 *          the name of the file
	 * @return the icon of the file depending on the ending
	 */
	public Icon getSystemIcon(String fileName) {
		return SwingResourceManager.findIconByFilename(fileName);
	}

	/**
	 * Create a overlayed icon from a parent icon and a second icon as a overlay.
	 * The overlay icon will have the size of 12px.
	 * 
	 * @param parent
	 *          the parent icon which should be used
	 * @param overlay
	 *          the overlay icon
	 * @param overLayColor
	 *          the overlay color
	 * @return the overlayed icon
	 */
	public Icon getOverlayIcon(
			final Icon parent,
			final IconCode overlay,
			final Color overLayColor) {
		// The overlay is built at 12px, smaller than the 16px icons built here, so it covers only
		// part of the parent.
		final Icon iconFontIcon = IconFontSwing.buildIcon(overlay, FontAwesomeUtil.FONT_SIZE_TINY, overLayColor);
		final OverlayIcon overlayIcon = new OverlayIcon(parent, iconFontIcon);
		overlayIcon.setOverlayedOffset(5, -2);
		return overlayIcon;
	}

	/**
	 * a spinner icon for loading dialogs
	 * 
	 * @return the spinner icon for progress indicators
	 */
	public ImageIcon getSpinnerIcon() {
		// The path is resolved by the class loader from the classpath root, so it has no leading
		// slash. A missing resource fails the assertion with the path instead of producing an
		// empty ImageIcon.
		URL resource = this.getClass().getClassLoader().getResource(IMG_LOADING_SPINNER_GIF);
		Assert.notNull(resource, "Can not find image " + IMG_LOADING_SPINNER_GIF);
		return new ImageIcon(resource);
	}

	/**
	 * Get the loadingbar icon
	 * 
	 * @return the loading bar icon
	 */
	public ImageIcon getLoadingBarIcon() {
		URL resource = this.getClass().getClassLoader().getResource(IMG_LOADING_BAR_GIF);
		Assert.notNull(resource, "Can not find image " + IMG_LOADING_BAR_GIF);
		return new ImageIcon(resource);
	}
}

/*
 * Shows a body-only placeholder with a clock icon and a large loading text until real content is
 * ready; the constructor switches off header creation.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.extern.log4j.Log4j2;

/**
 * Generic panel, which can be used a placeholder until some calculations and
 * data are loaded
 */
@Log4j2
public class PlaceholderContentPanel extends AbstractBodyPanel {

	private static final long serialVersionUID = -3530123403687320927L;

	/**
	 * Default constructor
	 */
	public PlaceholderContentPanel() {
		// No header is created, so only the loading label is shown.
		setCreateHeader(false);
	}

	@Override
	protected void createBodyContent(final JPanel bodyPanel) {

		// creates an icon
		Icon iconIndicator = IconFontSwing.buildIcon(FontAwesome.CLOCK_O, FontAwesomeUtil.FONT_SIZE_LARGE,
				FontAwesomeUtil.DRAVANIX_COLOR);
		JLabel labelLoading = new JLabel(Messages.LBL_LOADING);
		// The default label font is kept and only its style and size are changed, to plain at 30
		// points.
		labelLoading.setFont(labelLoading.getFont().deriveFont(Font.PLAIN, 30f));
		labelLoading.setName("#ignore");
		labelLoading.setIcon(iconIndicator);

		bodyPanel.add(labelLoading);

		log.debug("Created placholder panel");
	}
}

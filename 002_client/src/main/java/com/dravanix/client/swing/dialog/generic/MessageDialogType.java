/*
 * Maps each of the four dialog kinds to a Font Awesome icon and an icon color, which the typed
 * message dialogs read when they build their panels.
 */
package com.dravanix.client.swing.dialog.generic;

import java.awt.Color;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;

/**
 * Type for dialog types
 */
public enum MessageDialogType {

	/**
	 * Color.decode reads each "0x" string as a hexadecimal RGB value and gives an opaque color.
	 */
	SUCCESS (FontAwesome.CHECK_CIRCLE, Color.decode("0x16770e")),
	INFORMATION (FontAwesome.INFO_CIRCLE, Color.decode("0x3A87AD")),
	WARNING (FontAwesome.EXCLAMATION_TRIANGLE, Color.decode("0xC09853")),
	ERROR (FontAwesome.EXCLAMATION_CIRCLE, Color.decode("0xE8394B"));
	
	/*
	 * Icon
	 */
	@Getter
	private IconCode iconCode;
	/*
	 * Color of the icon
	 */
	@Getter
	private Color color;
	
	/**
	 * Constructor
	 * 
	 * @param iconCode
	 * @param color
	 */
	private MessageDialogType(IconCode iconCode, Color color) {
		this.iconCode = iconCode;
		this.color = color;
	}
}

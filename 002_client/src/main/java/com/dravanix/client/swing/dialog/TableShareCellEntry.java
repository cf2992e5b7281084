/*
 * Cell value with a FOLDER or FILE type, display content, byte count for size sorting (0 from the
 * three-argument constructor) and enabled flag; prints as its content, or empty for null.
 */
package com.dravanix.client.swing.dialog;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class TableShareCellEntry<T> {

    public static final int FOLDER = 0;
    public static final int FILE = 1;

	private int type;
	private T content;
	private long bytes;
	private boolean enabled;

	public TableShareCellEntry(int type, T content, boolean enabled) {
		this(type, content, 0, enabled);
	}

	@Override
	public String toString() {
		return Objects.toString(content, "");
	}

}

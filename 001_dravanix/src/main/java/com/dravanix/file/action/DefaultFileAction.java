/*
 * File action that holds only a numeric type code, fixed when it is constructed.
 */
package com.dravanix.file.action;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class DefaultFileAction implements IFileAction {

	private final int type;
}

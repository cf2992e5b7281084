/*
 * Base class for the share key listeners, holding the action handler and permission helper that
 * subclasses call.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.util.PermissionHelper;

import java.awt.event.InputEvent;
import java.awt.event.KeyListener;

import lombok.Getter;

public abstract class BaseShareKeyListener implements KeyListener {

    @Getter
    private UIActionHandler actionHandler;

    @Getter
    private PermissionHelper permissionHelper;

    /**
     * Subclasses compare getModifiersEx() to this mask with ==, so extra modifiers prevent a
     * match. For example, Ctrl+Shift+C yields CTRL|SHIFT, which does not equal CTRL_DOWN_MASK.
     */
    public static int getMask() {
        if (CrossplatformUtil.getPlatform() == CurrentPlatform.MAC) {
            return InputEvent.META_DOWN_MASK;
        } else {
            return InputEvent.CTRL_DOWN_MASK;
        }
    }

    public BaseShareKeyListener(UIActionHandler actionHandler, PermissionHelper permissionHelper) {
        this.actionHandler = actionHandler;
        this.permissionHelper = permissionHelper;
    }
}

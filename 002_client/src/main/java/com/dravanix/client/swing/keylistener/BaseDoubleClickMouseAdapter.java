/*
 * Tells single left clicks from double left clicks using a 500 ms Swing Timer. A first click
 * starts the timer, and a second click that arrives before it fires becomes a double click. If the
 * timer fires first, the stored event is reported as a single click. Example: clicks at 0 ms and
 * 300 ms trigger handleDoubleClick once, while a lone click triggers handleSingleClick after 500
 * ms.
 */
package com.dravanix.client.swing.keylistener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class BaseDoubleClickMouseAdapter extends MouseAdapter implements ActionListener {
    private static final int CLICK_DELAY = 500;

    private MouseEvent lastEvent;

    private Timer timer = new Timer(CLICK_DELAY, this);

    @Override
    public void actionPerformed(ActionEvent e) {
        // A Swing Timer repeats by default, so it is stopped here to report each pending click
        // only once.
        timer.stop();
        handleSingleClick(lastEvent);
    }

    public abstract void handleDoubleClick(MouseEvent event);

    public abstract void handleSingleClick(MouseEvent event);

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            // Triple and later clicks in a burst are dropped, and the timer state is left as it
            // was.
            if (e.getClickCount() > 2) {
                return;
            }
            lastEvent = e;
            if (timer.isRunning()) {
                timer.stop();
                handleDoubleClick(lastEvent);
            } else {
                timer.restart();
            }
        }
    }
}

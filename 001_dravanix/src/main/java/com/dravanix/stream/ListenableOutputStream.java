/*
 * Counts the bytes written through the wrapped stream and reports them to the listeners after
 * every write call. Each notification resets the counter, so it carries only that call's byte
 * count; for example, write(b, 0, 100) sends notify(100) and leaves the count at 0.
 */
package com.dravanix.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.output.CountingOutputStream;

/**
 * An output stream which can notify listeners with written bytes.
 */
public class ListenableOutputStream extends CountingOutputStream implements IListenableStream {

    /**
     * Holds the constructor's listener first and any added later, in order; the list is not
     * synchronized.
     */
    private List<IStreamListener> listeners = new ArrayList<>(1);

    /**
     * Creates a new ListenableOutputStream.
     */
    public ListenableOutputStream(OutputStream outputStream, IStreamListener streamListener) {
        super(outputStream);
        addListener(streamListener);
    }

    /**
     * Adds a listener.
     *
     * @param listener a new listener
     */
    public void addListener(IStreamListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        // Reads the count and then resets it, so listeners get each call's size instead of a
        // running total.
        int byteCount = getCount();
        resetByteCount();
        this.listeners.forEach((listener) -> {
            listener.notify(byteCount);
        });
    }

    @Override
    public void write(int b) throws IOException {
        super.write(b);
        this.notifyListeners();
    }

    @Override
    public void write(byte[] b) throws IOException {
        super.write(b);
        this.notifyListeners();
    }

    /**
     * Listeners are notified only after the delegate write returns; if it throws, no notification
     * is sent.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        this.notifyListeners();
    }

}

/*
 * Stand-in for net.grandcentrix.tray.core.ItemNotFoundException of the Tray preferences library,
 * which no registry serves: thrown when a preference read finds no stored item for the key.
 */
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {
    public ItemNotFoundException() {
        super();
    }

    public ItemNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public ItemNotFoundException(String detailMessage, Object... args) {
        super(String.format(detailMessage, args));
    }
}

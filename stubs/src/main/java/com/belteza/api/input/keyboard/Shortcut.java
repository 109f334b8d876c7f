// Stand-in for the host application's keyboard API, which can't be had here.
package com.belteza.api.input.keyboard;

import java.awt.event.KeyEvent;

public class Shortcut {

    final String id;
    private final ShortcutKeyCode key;
    private final boolean ctrl;
    private final boolean shift;
    private final boolean alt;

    public Shortcut(String id, String name, ShortcutKeyCode key, boolean ctrl, boolean shift, boolean alt) {
        this.id = id;
        this.key = key;
        this.ctrl = ctrl;
        this.shift = shift;
        this.alt = alt;
    }

    /**
     * True for the key-pressed event of this key with exactly these modifiers.
     */
    public boolean isEvent(KeyEvent e) {
        return e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == key.keyCode
                && e.isControlDown() == ctrl && e.isShiftDown() == shift && e.isAltDown() == alt;
    }
}

// Stand-in for the host application's keyboard API, which can't be had here.
package com.belteza.api.input.keyboard;

public class ShortcutKeyCode {

    final int keyCode;

    public ShortcutKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}

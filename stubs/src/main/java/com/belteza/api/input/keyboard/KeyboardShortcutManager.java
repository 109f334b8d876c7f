// Stand-in for the host application's keyboard API, which can't be had here.
package com.belteza.api.input.keyboard;

import java.util.HashMap;
import java.util.Map;

public class KeyboardShortcutManager {

    private static final KeyboardShortcutManager instance = new KeyboardShortcutManager();
    private final Map<String, Shortcut> shortcuts = new HashMap<>();

    public static KeyboardShortcutManager getInstance() {
        return instance;
    }

    /**
     * Keeps one shortcut per id: the one held, or the given one the first time.
     */
    public synchronized Shortcut syncShortcut(Shortcut shortcut) {
        return shortcuts.computeIfAbsent(shortcut.id, id -> shortcut);
    }
}

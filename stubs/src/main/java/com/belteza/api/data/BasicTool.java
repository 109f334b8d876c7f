// Stand-in for the host application's tool base class, which can't be had here.
package com.belteza.api.data;

import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;

public abstract class BasicTool implements ToolInterface {

    protected boolean active;
    protected final PropertyChangeSupport pcs;

    public BasicTool(String name, ImageIcon icon, boolean showInToolbar, boolean showEditor) {
        pcs = new PropertyChangeSupport(this);
    }
}

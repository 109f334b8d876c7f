// Stand-in for the host application's tool service type, which can't be had here.
package com.belteza.api.data;

public interface ToolInterface {

    /**
     * Called by the host when the tool is chosen or left.
     */
    void setActive(boolean active);
}

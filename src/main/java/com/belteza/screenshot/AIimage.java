package com.belteza.screenshot;

import com.belteza.api.Api;
import com.belteza.api.data.BasicTool;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.ui.helpers.LayoutHelper;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

/**
 * Tool that generates an image from the current view through the Arena
 * Intelligence service, using {@link AIPanel} as its editor panel.
 */
public class AIimage extends BasicTool {

    /**
     * Static, so a second AIimage replaces the panel that setActive shows for every instance.
     */
    private static AIPanel panel;
    private static final ImageIcon icon = Api.resizeIcon(new ImageIcon(
            Activator.class.getClassLoader().getResource("icons/ai.png")));

    /**
     * Creates the AI image tool, builds its {@link AIPanel} UI, and
     * registers it as an OSGi service plus a toolbar button.
     *
     * @param context the OSGi bundle context
     */
    public AIimage(BundleContext context) {
        // The trailing flags are passed through to BasicTool unchanged.
        super("Screenshot (Arena Intelligence)", icon, true, true);
        panel = new AIPanel(context);

        // Register as an OSGi tool service with an edit toolbar entry.
        context.registerService(ToolInterface.class, this,
                Api.addToolbarComponent(LayoutHelper.TOOLBAR_EDIT, false));
    }

    /**
     * Sets the active state of the tool, fires a property-change
     * notification, and updates the central editor panel.
     *
     * @param newValue the desired active state
     */
    @Override
    public void setActive(boolean newValue) {
        boolean oldValue = this.active;
        this.active = newValue;
        pcs.firePropertyChange("active", oldValue, newValue);
        // Shows the panel in the editor area when active and removes it when inactive. The
        // property-change event fires first so listeners see the new state before the layout
        // changes.
        LayoutHelper.setEditor(this.active, panel, this);
    }
}

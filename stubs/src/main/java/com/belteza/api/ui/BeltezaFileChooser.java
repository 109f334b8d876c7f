// Stand-in for the host application's file chooser, which can't be had here.
package com.belteza.api.ui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class BeltezaFileChooser extends JFileChooser {

    public BeltezaFileChooser(String extension, Class<?> owner) {
        setFileFilter(new FileNameExtensionFilter(extension, extension.substring(1)));
    }
}

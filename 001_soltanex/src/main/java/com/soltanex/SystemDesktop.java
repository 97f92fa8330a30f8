/*
 * Opens a URI in the platform browser through AWT Desktop.
 */
package com.soltanex;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class SystemDesktop {

    public void browse(URI uri) throws IOException {
        Desktop.getDesktop().browse(uri);
    }
}

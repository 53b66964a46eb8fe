/*
 * Stand-in for the Nokia UI API class of the same name, which no registry serves: a Canvas that
 * covers the whole screen. Soft keys then reach keyPressed as raw key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

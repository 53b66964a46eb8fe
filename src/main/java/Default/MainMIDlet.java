/*
 * Acts as the MIDlet entry point. The constructor stores the instance in the static field, reads
 * the MIDlet-Version property, and creates, shows and starts the GameCanvas; startApp and pauseApp
 * do no further setup. exit clears the display and then calls destroyApp, which notifies the
 * platform.
 */
package Default;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet {
    private boolean firstStart = true;
    public GameCanvas gamecanvas;
    static public MainMIDlet         instance = null;
    public static boolean isCanUpLoad=true;
    public  static String verison=null; 
    public MainMIDlet()
    {
    	instance = this;
        verison=instance.getAppProperty("MIDlet-Version");
    	gamecanvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(gamecanvas);
        gamecanvas.start();   
    }
    
    final public void pauseApp() {
 
    }

    final public void startApp() {
    	if (firstStart) {
            firstStart = false;
    	}
    }
    
    public final void exit(){  
        System.gc();
        Display.getDisplay(this).setCurrent(null);
        destroyApp(true);
    }
    
    final public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}

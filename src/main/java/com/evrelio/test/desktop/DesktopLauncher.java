/*
 * Starts the desktop application: it builds an LWJGL configuration sized from the desktop display
 * mode, fixes the frame rate at 60 with vsync off in both foreground and background, and passes it
 * with a new VBTest to LwjglApplication.
 */
package com.evrelio.test.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.evrelio.test.VBTest;

public class DesktopLauncher {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
	      
      config.title = "VirtualBalance";
      config.useGL30 = false;
      final int FPS = 60;
      final boolean fs = true;
      config.setFromDisplayMode(LwjglApplicationConfiguration.getDesktopDisplayMode());
      if(!fs) {
          config.fullscreen = false;
          // With fs false the window shrinks to about 91% of the display, e.g. a width of 1920
          // becomes 1745 after the int cast.
          config.width = (int)(config.width/1.1f);
          config.height = (int)(config.height/1.1f);
      }
      config.resizable = false;
      config.forceExit = false;
      config.vSyncEnabled = false;
      config.foregroundFPS = FPS;
      config.backgroundFPS = FPS;
      new LwjglApplication(new VBTest(), config);
	}
}

/*
 * Runs the game as a MIDlet. The first startApp builds the GameCanvas, prepares its painter,
 * starts its thread and makes it the current displayable. needsInit is cleared even when that
 * setup throws, so later startApp calls skip it. The canvas reaches back through getDisplay,
 * getCanvas and the static descriptor fields that getAppInfo fills. WebRequest hands a link to the
 * platform and then destroys the canvas, whether or not the request succeeded.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class TYApp extends MIDlet {
	private GameCanvas canvas = null;
	private Display display = null;
	private boolean needsInit = true;

	public static String Version = null;

	public static String GameName = null;

	public static String Url = null;

	public static final String LINK_PARAM = "WebLink";

	public static boolean WebRequest = false;

	public static boolean MultiLanguage = false;

	public static String Locale = null;

	public String url = "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel";

	public void startApp() {
		if (this.needsInit) {
			try {
				this.canvas = new GameCanvas(this);
				this.canvas.initPainter();
				this.canvas.startThread();
				initDisplay();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared outside the try, so a setup that failed part way is never retried when the
			// app is resumed.
			this.needsInit = false;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void initDisplay() {
		this.display = Display.getDisplay(this);
		this.display.setCurrent(this.canvas);
	}

	public Display getDisplay() {
		return this.display;
	}

	public GameCanvas getCanvas() {
		return this.canvas;
	}

	/**
	 * Reads the descriptor properties and the phone's locale into the statics. WebRequest becomes
	 * true only for a WebLink value of 6 or more characters; a missing or shorter value leaves it
	 * false.
	 */
	public void getAppInfo() {
		try {
			GameName = getAppProperty("MIDlet-Name");
			Version = getAppProperty("MIDlet-Version");
			Locale = System.getProperty("microedition.locale");
			MultiLanguage = false;
			Url = getAppProperty(LINK_PARAM);
			if ((Url != null) && (Url.length() >= 6))
				WebRequest = true;
			else
				WebRequest = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void WebRequest(String url) {
		try {
			platformRequest(url);
			this.canvas.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			this.canvas.destroy();
		}
	}
}

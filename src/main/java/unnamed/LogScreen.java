/*
 * Keeps an in-memory list of log lines and shows them five at a time on a single LCDUI form with
 * Back and paging commands. log may be called at any time; it also echoes each line to standard
 * output and, once the form exists, redraws the current page. show creates the form on first use
 * and remembers the screen that was current, so Back can return to it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class LogScreen extends Form implements CommandListener {

	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command nextCommand = new Command("Next Page", Command.ITEM,
			2);
	private Command prevCommand = new Command("Prev. Page", Command.ITEM,
			2);
	private Command lastCommand = new Command("Last. Page", Command.ITEM,
			2);
	public static Vector logLines = new Vector();
	private int pageIndex = 0;
	private static int linesPerPage = 5;

	private MIDlet midlet;
	private Displayable returnScreen;
	private static LogScreen instance;

	private LogScreen() {
		super("Log");
		addCommand(backCommand);
		addCommand(prevCommand);
		addCommand(nextCommand);
		addCommand(lastCommand);
		setCommandListener(this);
		instance = this;
	}

	public static final void show(MIDlet midlet) {
		if (instance == null) {
			instance = new LogScreen();
		}
		instance.midlet = midlet;
		instance.returnScreen = Display.getDisplay(midlet).getCurrent();
		Display.getDisplay(midlet).setCurrent(instance);
		instance.refreshPage();
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == backCommand) {
			Display.getDisplay(midlet).setCurrent(returnScreen);
		} else if (command == prevCommand) {
			if (pageIndex > 0) {
				pageIndex--;
			}
			refreshPage();
		} else if (command == nextCommand) {
			if (pageIndex < getPageCount() - 1) {
				pageIndex++;
			}
			refreshPage();
		} else if (command == lastCommand) {
			// With an empty log the page count is 0, which would make the index -1, so it is
			// clamped to the first page.
			pageIndex = getPageCount() - 1;
			if (pageIndex < 0) {
				pageIndex = 0;
			}
			refreshPage();
		}
	}

	/**
	 * Ceiling division: 11 lines give (11 + 4) / 5 = 3 pages, and 0 lines give 0 pages.
	 */
	private final int getPageCount() {
		return (logLines.size() + linesPerPage - 1) / linesPerPage;
	}

	/**
	 * Uses the first form item as the whole page text, appending an empty one when the form is
	 * empty. It shows lines from pageIndex*5 up to, but not including, (pageIndex+1)*5. The header
	 * shows the zero-based page index, for example Page (0/3).
	 */
	private final void refreshPage() {
		synchronized (logLines) {
			if (size() == 0) {
				append(new StringItem("", ""));
			}

			if (get(0) instanceof StringItem == false) {
				return;
			}

			StringItem item = (StringItem) get(0);
			StringBuffer tmp = new StringBuffer();
			for (int i = (pageIndex * linesPerPage); i < ((pageIndex + 1) * linesPerPage)
					&& i < logLines.size(); i++) {
				tmp.append(logLines.elementAt(i).toString());
				tmp.append("\n");
			}
			tmp.insert(0, "Page (" + pageIndex + "/" + getPageCount()
					+ "):\n");

			item.setText(tmp.toString());
		}
	}

	public static final void log(String text) {
		logLines.addElement(text);
		System.out.println(text);
		if (instance != null) {
			instance.refreshPage();
		}
	}

	public static final void logError(String text, Exception ex) {
		log(text);
		log(ex.toString());
		ex.printStackTrace();
	}
}

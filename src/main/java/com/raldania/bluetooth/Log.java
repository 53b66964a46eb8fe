/*
 * Keeps log lines in a static Vector and shows them on one lazily created Form, five lines per
 * page. log appends a line, prints it to standard output and redraws the page if the form exists.
 * setCurrent shows the form and remembers the previous screen for Back. The page commands and
 * refreshPage share pageIndex, which pageCount bounds.
 */
package com.raldania.bluetooth;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Log extends Form implements CommandListener
{
	private static Log instance = null;		// The instance of the logging form
	public static Vector entries = new Vector();			// The entries for this log
	private MIDlet midlet;							// MIDlet that created the logger
	private Displayable previous;					// Reference to previous win
	private Command backCommand = new Command("Back", Command.BACK, 1);	// Close 
	private Command nextCommand = new Command("Next Page", Command.ITEM, 2); 		// go to next page
	private Command prevCommand = new Command("Prev. Page", Command.ITEM, 2); 	// previuos page
	private Command lastCommand = new Command("Last. Page", Command.ITEM, 2);		// last page
	private int pageIndex = 0;						// current page
	/**
	 * pageCount and refreshPage both derive page boundaries from this value.
	 */
	private static int linesPerPage = 5;		// number of lines per page
		
	//------------------------------------------------------------------------
	// Constructor
	private Log()
	{
		super("Log");
		
		addCommand(backCommand);
		addCommand(prevCommand);
		addCommand(nextCommand); 
		addCommand(lastCommand); 
		setCommandListener(this);
		instance = this;
	}
		
	//------------------------------------------------------------------------
	// Show the log 
	public static void setCurrent(MIDlet midlet)
	{
		// Only one form exists; each call updates the MIDlet and the screen that Back returns to.
		if (instance == null)
		{
			instance = new Log();
		}
		instance.midlet = midlet;
		instance.previous = Display.getDisplay(midlet).getCurrent();
		Display.getDisplay(midlet).setCurrent(instance);
		instance.refreshPage();
	}
	
	//--------------------------------------------------------------------------
	// Process command actions
	public void commandAction(Command c, Displayable disp)
	{
		if (c == backCommand)
		{
			Display.getDisplay(midlet).setCurrent(previous);
		}
		else if (c == prevCommand)
		{
			if (pageIndex > 0)
			{
				pageIndex--;	
			}
			refreshPage();
		}	
		else if (c == nextCommand)
		{
			// pageCount is the index of the last page, so Next stops there.
			if (pageIndex < pageCount())
			{
				pageIndex++;
			}
			refreshPage();
		}	
		else if (c == lastCommand)
		{
			pageIndex = pageCount();
			refreshPage();
		}	
	}
	
	//---------------------------------------------------------------------
	// Return page count
	private final int pageCount()
	{
		
		// Zero-based index of the last page: 11 entries give (11 - 1) / 5 = 2, so pages 0 to 2. An
		// empty log gives -1 / 5, which Java truncates to 0.
		return (entries.size() - 1) / linesPerPage;
	}
	
	//---------------------------------------------------------------------
	// Print current page
	private final void refreshPage()
	{
		// Vector.addElement synchronizes on the same object, so log calls wait while a page is
		// built.
		synchronized (entries)
		{
			// The first item is created once and reused, so each refresh replaces the page text
			// instead of adding items.
			if (this.size() == 0)
			{
				append(new StringItem("", ""));
			}
			
			if (this.get(0) instanceof StringItem)
			{
				StringItem item = (StringItem)this.get(0);
				StringBuffer buffer = new StringBuffer();
				for (int i = pageIndex * linesPerPage; i < (pageIndex + 1) * linesPerPage && i < entries.size(); i++)
				{
					buffer.append(entries.elementAt(i).toString()); 
					buffer.append("\n");
				}
				// For example, the first page of 11 entries starts with Page (0/2):.
				buffer.insert(0,		
				"Page (" + pageIndex + "/" + pageCount() + "):\n");
				
				item.setText(buffer.toString());
			}
		}
		
	}
	
	//---------------------------------------------------------------------------
	// Static method to log simple string
	public static void log(String string)
	{
		entries.addElement(string);
		System.out.println(string);
		
		if (instance != null)
		{
			instance.refreshPage();
		}
	}
	//---------------------------------------------------------------------------
	// Static method to log Exception
	public static void log(String string, Exception ex)
	{
		log(string);
		// valueOf turns a null message into the text null instead of failing.
		log(String.valueOf(ex.getMessage()));
		ex.printStackTrace();
	}
	
	//---------------------------------------------------------------------------
	// Clear all entries in the log
	public static void clear()
	{
		// pageIndex returns to the first page, but the form text changes only on the next refresh.
		entries.removeAllElements();
		if (instance != null)
		{
			instance.pageIndex = 0;
		}
	}
}

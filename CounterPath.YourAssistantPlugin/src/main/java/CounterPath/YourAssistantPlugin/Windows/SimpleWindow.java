/*
 * Provides a JFace window base whose subclasses supply a single control through build, which
 * createContents wraps in a bordered white container with an optional in-window title and a
 * right-aligned button bar. The contained control, title label and button bar call adjustSize when
 * resized, so the shell tracks its content. A listener on the outermost parent composite shifts
 * this shell by the same amount whenever that composite moves. Pressing a button stores its id as
 * the return code and closes the window; buttons, size and location must be set before open, while
 * setTitle also updates a live window.
 */
package CounterPath.YourAssistantPlugin.Windows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public abstract class SimpleWindow extends Window
{
	/**
	 * Default size for getSuggestedSize; the width is also the assumed window width when
	 * translatePoint keeps a window on screen.
	 */
	private static final int WINDOW_WIDTH  = 500;
	private static final int WINDOW_HEIGHT = 120;
	
	// Button styles plus the flag that draws the title inside the window
	private static final int allStyles = SWT.NO_TRIM | SWT.OK | SWT.YES | SWT.NO | SWT.CANCEL | SWT.ABORT | SWT.RETRY | SWT.IGNORE | SWT.SAVE;
	
	/**
	 * Shared background for the parent, container, title, button bar and every button, fetched
	 * from the current display at construction.
	 */
	private Color background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	private Composite container ;
	private Composite buttonBar; 
	/**
	 * Maps an Integer button id to its label; a non-empty map forces a button bar, and each id
	 * becomes the return code when its button is pressed.
	 */
	private HashMap buttons;
	private Control containedItem; 
	private boolean hideButtons; 
	private String title;
	private Label titleText;
	private int style;
	private Point point ;
	private Point size;
	private Object data;
	/**
	 * Last known location of the outermost parent composite, used to measure how far it moved
	 * between move events.
	 */
	private Point originalTopLocation;

	public SimpleWindow(Shell parent,int style, boolean blockResult)
	{
		super(parent);
		// Keeps only the trim flag and the button styles; any other style bit passed in is dropped
		// before the shell style and the button bar test.
		this.style = (style & allStyles);
		buttons = new HashMap();
		hideButtons = false;
		title=null;
		setBlockOnOpen(blockResult);
		// Only the trim-related bits of the kept style reach the shell.
		setShellStyle(this.style & (SWT.NO_TRIM | SWT.TITLE | SWT.CLOSE | SWT.BORDER) );
	}
	
	/**
	 * No margins or spacing, so the single content composite covers the whole shell.
	 */
	protected Layout getLayout() 
	{
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.marginHeight= 0;
		layout.marginWidth = 0;
		layout.spacing= 0;
		return layout;
	}

	protected void handleShellCloseEvent() 
	{
//		 Return the code that indicates the user exited out of the dialog.
		setReturnCode(SWT.CANCEL);
		close();
	}
	protected abstract Control build(Composite parent);

	protected Color getBackground()
	{
		return this.background;
	}
	
	/**
	 * Builds the body in a fixed order (title rows, move tracking, the subclass control, then
	 * buttons) so controls stack top to bottom in the one-column grid.
	 */
	protected Control createContents(Composite parent) 
	{
		parent.setBackground(getBackground());
		container = new Composite(parent,SWT.BORDER);
		container.setBackground(getBackground());
		GridLayout layout = new GridLayout();	
		layout.numColumns = 1;
		layout.marginBottom=0;
		layout.marginRight=0;
		layout.marginTop=0;
		layout.marginLeft=0;		
		layout.marginWidth=0;
		container.setLayout(layout);	
			
		if (title != null)
		{
			// With no trim the title is drawn as a label plus separator inside the window;
			// otherwise it goes into the native title bar.
			if ((style & SWT.NO_TRIM) != 0)
			{
				titleText = new Label(container, SWT.NONE );
				titleText.setBackground(getBackground());
				titleText.setText(title);
				titleText.addControlListener(new ControlListener()
				{
					public void controlResized(ControlEvent e) {
						adjustSize();
					}

					public void controlMoved(ControlEvent e) {
					}
				});
				
				Label line = new Label(container, SWT.HORIZONTAL| SWT.SEPARATOR);
				line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				line.setBackground(getBackground());
			}
			else
			{
				getShell().setText(title);
			}
		}
		
		// Make sure position update when a top component is moved
		Composite temp = parent;
		// Climbs parent links to the outermost composite; its current location is the baseline for
		// the move listener.
		while (temp.getParent() != null)
			temp = temp.getParent();
		
		originalTopLocation = temp.getLocation();
		
		final Composite top = temp;
		final ControlListener moveListener = new ControlListener()
		{
			public void controlResized(ControlEvent e) {
			}

			public void controlMoved(ControlEvent e) 
			{
				Point ptTop = ((Composite)e.getSource()).getLocation();
				if (getShell() != null)
				{
					Point ptOrig = getShell().getLocation();
					// Moves this shell by the top composite's movement since the last event; e.g.
					// top going from (100,100) to (130,90) moves a shell at (400,300) to
					// (430,290), and (130,90) becomes the new baseline.
					getShell().setLocation(ptOrig.x + ptTop.x - originalTopLocation.x, ptOrig.y + ptTop.y -  originalTopLocation.y);
					originalTopLocation = ptTop;
				}
			}
		};
		top.addControlListener(moveListener);
		// Detaches the move listener when the container is disposed, unless the top composite is
		// already gone.
		container.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if (!top.isDisposed())
					top.removeControlListener(moveListener);
			}
		});
		
		// Created after the title rows so it sits below them.
		containedItem = build(container);
		containedItem.addControlListener(new ControlListener()
		{
			public void controlResized(ControlEvent e) {
				adjustSize();
			}

			public void controlMoved(ControlEvent e) {
			}
		});

		// A bar is built when buttons are not hidden and a button style remains once the trim flag
		// is removed, or whenever custom buttons were added; e.g. a style of only NO_TRIM with no
		// added buttons gets no bar.
		if ((!hideButtons && (style & ~SWT.NO_TRIM) != 0) || buttons.size() > 0)
		{
			buttonBar = new Composite(container, SWT.NULL);
			buttonBar.setLayout(new RowLayout(SWT.HORIZONTAL));
			buttonBar.setBackground(getBackground());
			
			GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.RIGHT;
			buttonBar.setLayoutData(gridData);
			
			buttonBar.addControlListener(new ControlListener()
			{
				public void controlResized(ControlEvent e) {
					adjustSize();
				}

				public void controlMoved(ControlEvent e) {
				}
			});
	
			if (buttons.size() == 0)
			{
				addStylesButtons(buttonBar);
			}
			else
			{
				Set keys = buttons.keySet();
				if (keys != null)
				{
					List ids=new ArrayList(keys);
					// Sorting puts negative custom ids before the style buttons and non-negative
					// ones after them.
					Collections.sort(ids);
					Iterator itr=ids.iterator();
					boolean addedStyles=false;
					while (itr.hasNext())
					{
						int id=((Integer)itr.next()).intValue();
						// Style buttons go in once, just before the first non-negative id, or
						// after all ids if every id is negative.
						if (!addedStyles && id>=0)
						{
							addStylesButtons(buttonBar);
							addedStyles=true;
						}
						createButton(buttonBar,id);
					}
					if (!addedStyles)
						addStylesButtons(buttonBar);
				}
			}
		}
		getShell().redraw();
		
		// Returns false here; a subclass may override it to move focus once everything is built.
		setFocus();
		return container;
	}

	/**
	 * Sizes the container to the control's width and to the bottom edge of the button bar, or of
	 * the control when there is no bar, then adds the shell's current decoration size. E.g. client
	 * 500x120, shell 510x150, control width 300, bar at y 80 with height 30 give a 300x110
	 * container and a 310x140 shell.
	 */
	private void adjustSize()
	{
		Point client = getContents().getSize();
		Point window = getShell().getSize();
		
		
		Rectangle rc = containedItem.getBounds();
		int width = rc.width;
		
		if (buttonBar != null)
			rc = buttonBar.getBounds();
		int height = rc.y + rc.height;
		Point size = new Point(width, height);
		
		container.setSize(size);
		container.layout();		
		getShell().setSize(size.x + window.x - client.x, size.y + window.y - client.y);
		
		
	}
	/**
	 * Adds a button per set style flag, always ordered Abort, Retry, Ignore, Yes, No, Cancel,
	 * Save, OK.
	 */
	private void addStylesButtons(Composite parent)
	{
		if (style != 0)
		{	
			addStyleButton(parent, SWT.ABORT);
			addStyleButton(parent, SWT.RETRY);
			addStyleButton(parent, SWT.IGNORE);
			addStyleButton(parent, SWT.YES);
			addStyleButton(parent, SWT.NO);
			addStyleButton(parent, SWT.CANCEL);
			addStyleButton(parent, SWT.SAVE);
			addStyleButton(parent, SWT.OK);
		}
	}
	private void addStyleButton(Composite parent, int style)
	{
		if ((this.style & style) != 0)
			createButton(parent, style);
	}
	/**
	 * A label given through addButton wins, even for a style id; otherwise a known style id gets
	 * its default label and any other id shows as "invalid:" followed by the id.
	 */
	private String getButtonText(int id)
	{
		String text=(String)buttons.get(new Integer(id));
		if (text!=null) return text;
		
		switch (id)
		{
			case SWT.ABORT:
				return "Abort";
			case SWT.RETRY:
				return "Retry";
			case SWT.IGNORE:
				return "Ignore";
			case SWT.OK:
				return "OK";
			case SWT.CANCEL:
				return "Cancel";
			case SWT.YES:
				return "Yes";
			case SWT.NO:
				return "No";
			case SWT.SAVE:
				return "Save";
		}
		return "invalid:"+id;			
	}
	private Button createButton(Composite parent,final int id)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(getButtonText(id));
		button.setBackground(getBackground());
		// Every push, style or custom, ends in OnButtonPushed with that button's id.
		button.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
	     	/*
			 * Method declared on SelectionListener.
			 */
			public void widgetSelected(SelectionEvent event)
			{			
					OnButtonPushed(id);
			}			
		});
		return button;
	}

	/**
	 * Pulls only x left so a WINDOW_WIDTH-wide window ends before the display's right edge, with a
	 * 5 pixel gap when possible; y is untouched. E.g. edge 1920 and x 1600: 1600+500 exceeds 1920,
	 * so x becomes 1420, then 1415. A display no wider than WINDOW_WIDTH leaves the point as is.
	 */
	private Point translatePoint(Point point) 
	{
		Point pt = new Point(point.x, point.y);
		Rectangle screen = Display.getCurrent().getBounds(); 

		int Edge = screen.x + screen.width;	
		
		if (Edge > WINDOW_WIDTH)
		{	
			if (pt.x + WINDOW_WIDTH > Edge)
			{		
				pt.x = Edge - WINDOW_WIDTH;
				if (pt.x > 5) pt.x -= 5;
				else if (pt.x > 0) pt.x = 1;
				else pt.x = 0;
			}
		}
		return pt;
	}

	/**
	 * A location from setInitialLocation wins over the JFace default, and either one goes through
	 * translatePoint.
	 */
	protected Point getInitialLocation(Point intitialSize) 
	{
		Point pt = point;
		if (pt == null)
			pt = super.getInitialLocation(intitialSize);
		
		return translatePoint(pt);		
	}
	
	/**
	 * A title adds 25 pixels to each dimension, giving 525x145 instead of 500x120.
	 */
	protected Point getSuggestedSize() 
	{
		if (title == null)
			return new Point(WINDOW_WIDTH, WINDOW_HEIGHT);
		else
			return new Point(WINDOW_WIDTH + 25 , WINDOW_HEIGHT + 25);
	}	

	/**
	 * Never smaller than the content's preferred size in either dimension; e.g. content 300x200
	 * against a wanted 500x120 gives 500x200.
	 */
	protected Point getInitialSize()
	{
		Point contentSize = super.getInitialSize();
	
		Point wantedSize = size;
		if (wantedSize == null)
			wantedSize = getSuggestedSize();
			
		return new Point(Math.max (contentSize.x, wantedSize.x), Math.max(contentSize.y, wantedSize.y));
	}
	
	public void setInitialLocation(Point point) {
		this.point = point;
	}
	
	public void setInitialSize(int width, int height)
	{
		size = new Point(width, height);
	}

	/**
	 * Only takes effect if called before the contents are built; adding the same id again replaces
	 * its label.
	 */
	public void addButton(int id, String text)
	{
		buttons.put(new Integer(id), text);
	}
	
	public void setHideButtons(boolean hide)
	{
		hideButtons = hide;
	}
	
	/**
	 * With native trim and a live shell only the shell text changes. Otherwise an existing title
	 * label is updated, or disposed when the title is null; before the label exists only the field
	 * is stored for createContents.
	 */
	public void setTitle(String title)
	{
		this.title=title;
		
		if ((style & SWT.NO_TRIM) == 0 && getShell() != null && !getShell().isDisposed())
		{
			getShell().setText(title == null ? "" : title);
			return;
		}
		
		if(titleText == null || titleText.isDisposed())
			return;
		
		if (title==null)
			titleText.dispose();
		else
			titleText.setText(title);
		((Composite)getShell()).layout();			
		getShell().redraw();
	}
	
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * False before the shell exists or after it is disposed.
	 */
	public boolean isVisible() {
		Shell shell = getShell();
		if(shell == null)
			return false;
		if(shell.isDisposed())
			return false;
		
		return shell.isVisible();
	}

	public void setVisible(boolean visible) {
		Shell shell = getShell();
		if(shell != null)
			shell.setVisible(visible);
	}
	
	
	public boolean setFocus()
	{
		return false;
	}
	
	public void setData(Object data)
	{
		this.data = data;
	}
	
	public Object getData()
	{
		return data;
	}
	
	/**
	 * Subclasses may override this to react to a button differently; the base version makes the id
	 * the return code and closes.
	 */
	protected void OnButtonPushed(int id)
	{
		setReturnCode(id);
		close();
	}	
}

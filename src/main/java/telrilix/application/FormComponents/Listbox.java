/*
 * Draws a paged list of strings on an Android canvas and keeps a selected index. Next and Previous
 * move the selection one step and step over an item that starts with "." where they can. TrySelect
 * and TrySelectContained walk the list with Next to find a match. OnDraw shows only the page that
 * holds the selection, reformats each item's text, draws page arrows and highlights the selected
 * row. The mouse handlers only check Enable.
 */
package telrilix.application.FormComponents;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public class Listbox {
	public boolean Enable = false;
	public float X = 0;
	public float Y = 0;
	public float Width = 0;
	public float Height = 0;
	public ArrayList<String> Items = new ArrayList<String>();
	/**
	 * Set to -1 by Next or Previous when the list is empty.
	 */
	public int SelectedItem = 0;
	public boolean SelectorVisible = true;
	/**
	 * Rows per page; each row is 15 px tall in OnDraw.
	 */
	public int MaxIndexViewPerPage = 13;
	public int TextHorizontOffset=0;
	private Paint m_backcolor = new Paint();
	private Paint m_selectcolor = new Paint();
	private Paint m_textcolor= new Paint();
	public Listbox(){		
		m_backcolor.setColor(Color.BLACK);
		m_textcolor.setColor(Color.argb(255, 0, 170, 255));
        m_selectcolor.setColor(Color.argb(100, 0, 170, 255));
        m_textcolor.setTextSize(10);
        m_textcolor.setAntiAlias(true);
        m_textcolor.setTypeface(Typeface.MONOSPACE);
		
		
	}
	public void MouseInput_down(int x, int y){
		if (!Enable) return;

	}
    public void MouseInput_move(int x, int y) {
    	if (!Enable) return;

    }
    public void MouseInput_up(int x,int y){
    	if (!Enable) return;
    }
	/**
	 * On an empty list the clamp gives -1 before the size check returns. If the step lands on a
	 * "." item it moves one further, or backs up two when that passes the end. With [a, .b] at 0
	 * this goes 1, then 2, then back to 0.
	 */
	public void Next(){
		SelectedItem++;
		if (SelectedItem > Items.size() - 1)SelectedItem = Items.size() - 1;
		if (Items.size() == 0){
			SelectedItem = -1;
			return;
		}
		if (GetSelectedItem().startsWith(".")){
			SelectedItem++;
			if (SelectedItem > Items.size() - 1)SelectedItem -= 2;
		}
	}
	/**
	 * Mirror of Next. With [.a, b] at 1 it goes to 0, hits the dotted item, falls to -1, then adds
	 * 2 and returns to 1.
	 */
	public void Previous(){
		SelectedItem--;
		if (SelectedItem < 0) SelectedItem = 0;
		if (Items.size() == 0){
			SelectedItem = -1;
			return;
		}
		if (GetSelectedItem().startsWith(".")){
			SelectedItem--;
			if (SelectedItem < 0)SelectedItem += 2;
		}
	}
	/**
	 * Throws IndexOutOfBoundsException while SelectedItem is -1 or past the end.
	 */
	public String GetSelectedItem(){
		return Items.get(SelectedItem);
	}
	public void Clear(){
		Items.clear();
	}
	public void Add(String item){
		Items.add(item);
	}
	public void TrySelect(String value){
		if (value == null){
			return;
		}
		boolean finded=false;
		// Next never wraps around, so the walk starts from the first item. When nothing matches,
		// the selection is set to 1, or to 0 in a one-item list.
		SelectedItem = 0;
		// Each pass compares the current item and then steps with Next. A dotted item after the
		// first is therefore never compared, and once Next stops at the end the last item is
		// checked again.
		for (int i = 0,max = Items.size(); i < max; i++){
			if (Items.get(SelectedItem).equals(value)){
				finded = true;
				break;
			}			
			Next();
		}
		if (finded==false){
			// In an empty list this yields -1.
			SelectedItem=Math.min(1, Items.size() - 1);
		}
	}
	/**
	 * Same walk as TrySelect, but matches any item that contains value as a substring.
	 */
	public void TrySelectContained(String value) {
		if (value == null){
			return;
		}
		boolean finded=false;
		SelectedItem = 0;
		for (int i = 0, max = Items.size(); i < max; i++){
			if (Items.get(SelectedItem).contains(value)){
				finded = true;
				break;
			}			
			Next();
		}
		if (finded==false){
			SelectedItem=Math.min(1, Items.size() - 1);
		}
	}
	public void OnDraw(Canvas canvas){
		if (Enable){
    		canvas.drawRect(X, Y, X + Width, Y + Height, m_backcolor);    		
    		// Integer division picks the page. With 13 rows per page, selection 27 is on page 2,
    		// which shows items 26 to 38.
    		int newPage = SelectedItem/MaxIndexViewPerPage;
    		for (int i = newPage * MaxIndexViewPerPage;i < Items.size() && i < MaxIndexViewPerPage + MaxIndexViewPerPage * newPage; i++){
    			String item = Items.get(i);

    			
    			// A leading "." is removed. A leading i, d, l, p, m or w is replaced by two spaces
    			// of indent, and any other item is drawn as it is.
    			if (item.startsWith(".")){
    				item = item.substring(1);
    			}else if (item.startsWith("i") || item.startsWith("d") || item.startsWith("l") || item.startsWith("p") || item.startsWith("m") || item.startsWith("w")){
    				item = "  " + item.substring(1);
    			}
    			// The lengths 4 and 9 match ".wav", ".mid" and ".mproject". The match ignores
    			// case, so ".WAV" is also stripped.
    			if (item.toLowerCase().endsWith(".wav")){
    				item = item.substring(0,item.length() - 4);
    			}else if (item.toLowerCase().endsWith(".mproject")){
    				item = item.substring(0,item.length() - 9);
    			}else if (item.toLowerCase().endsWith(".mid")){
    				item = item.substring(0,item.length() - 4);
    			}
    			String renderText = item;
    			if (renderText.length() > 20){
    				renderText = renderText.substring(0,20) + "~";
    			}
    			canvas.drawText(renderText,TextHorizontOffset + X + 1,Y + 14 + (i - MaxIndexViewPerPage * newPage) * 15, m_textcolor);    			
    		}
    		// Index of the last page; 27 items give 26/13 = 2, which means three pages. The up
    		// triangle is drawn when the view is not on the first page, and the down triangle when
    		// it is not on the last.
    		int maxPage = (Items.size() - 1) / MaxIndexViewPerPage;
    		if (maxPage > 0){
    			if (newPage > 0){
    				canvas.drawLine(X + Width - 5, 5 + Y, X + Width - 8, 10 + Y, m_textcolor);
    				canvas.drawLine(X + Width - 5, 5 + Y, X + Width - 2, 10 + Y, m_textcolor);
    				canvas.drawLine(X + Width - 2, 10 + Y, X + Width - 8, 10 + Y, m_textcolor);
    			}
    			if (newPage < maxPage){
    				canvas.drawLine(X + Width - 5, Y + Height - 5, X + Width - 8, Y + Height - 10, m_textcolor);
    				canvas.drawLine(X + Width - 5, Y + Height - 5, X + Width - 2, Y + Height - 10, m_textcolor);
    				canvas.drawLine(X + Width - 2, Y + Height - 10, X + Width - 8, Y + Height - 10, m_textcolor);
    			}
    		}
    		// The band runs from 3 to 18 px below each row's top, which covers the text baseline
    		// at +14.
    		if (SelectorVisible)canvas.drawRect(X, Y + 3 + (SelectedItem - MaxIndexViewPerPage * newPage) * 15, X + Width, Y + 18 + (SelectedItem - MaxIndexViewPerPage * newPage) * 15,m_selectcolor);
    	}
	}
}

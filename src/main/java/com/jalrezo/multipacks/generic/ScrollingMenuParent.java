package com.jalrezo.multipacks.generic;

import com.zenvevo.meat.Sprite;

public interface ScrollingMenuParent
{
	// interface used by ScrollingMenu to add and remove different components
	public void addSprite(Sprite sprite);
	
	
	/**
	 * Returns the button sprite shown for the given menu cell.
	 */
	public Sprite setSelection(int menu_id, int column_id, int row_id);
	
	
	public void zSort();
	
	
	public int[] getBounds();
	
	
	public boolean select(int menu_id, Sprite button, int column_id, int row_id);
	
	
	/**
	 * Called once a switch has settled, with the button now at the centre.
	 */
	public void buttonInPosition(int menu_id, Sprite button, int column_id, int row_id);
}

/*
 * Receives a drag's release coordinates and the dragged item's position.
 */
package com.lorranix.ui.photo;

public interface DragListener {
	public void drop(int x, int y, int position);
}

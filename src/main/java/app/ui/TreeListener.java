/*
 * Callbacks for an item list: pressed at a point, activated, selected.
 */
package app.ui;

public interface TreeListener {
    void onItemPressed(ItemList where, int x, int y);
    void onItemActivated(ItemList where);
    void onItemSelected(ItemList where);
}

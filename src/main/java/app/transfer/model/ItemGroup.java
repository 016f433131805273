/*
 * Serializable group pairing a name and a selected flag with a list of strings, all fixed at
 * construction.
 */
package app.transfer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {
    private ArrayList<String> items;
    private String name;
    private boolean selected;

    public ItemGroup(String name, boolean selected, ArrayList<String> items) {
        this.name = name;
        this.selected = selected;
        // Keeps the caller's list reference, so later changes to that list show through getItems.
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}

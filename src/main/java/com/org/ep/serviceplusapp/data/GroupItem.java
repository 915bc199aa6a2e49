/*
 * Expandable list entry that carries a nesting level, which stays 0 until setLevel changes it.
 */
package com.org.ep.serviceplusapp.data;

public class GroupItem extends BaseItem {
    private int mLevel = 0;

    public GroupItem(String name) {
        super(name);
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

}

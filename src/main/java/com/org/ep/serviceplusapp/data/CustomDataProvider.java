/*
 * Supplies four fixed top-level entries as plain Items and treats an entry as expandable only when
 * it is a GroupItem, so none of these four expand.
 */
package com.org.ep.serviceplusapp.data;

import java.util.ArrayList;
import java.util.List;

public class CustomDataProvider{
    
    public static List<BaseItem> getInitialItems() {
        List<BaseItem> items = new ArrayList<>();
        items.add(new Item("Inbox"));
        items.add(new Item("Pulled Application"));
        items.add(new Item("Manage PIN"));
        items.add(new Item("Logout"));
        return items;
    }
    
    public static boolean isExpandable(BaseItem item) {
        return (item instanceof GroupItem);
    }
}

/*
 * Plain, non-expandable list entry that carries only a name.
 */
package com.org.ep.serviceplusapp.data;

public class Item extends BaseItem {

    public Item(String name) {
        super(name);
    }

}

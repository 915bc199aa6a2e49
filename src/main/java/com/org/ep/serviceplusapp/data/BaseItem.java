/*
 * Named list entry; the name is set once in the constructor and only read afterwards.
 */
package com.org.ep.serviceplusapp.data;

public class BaseItem {
    private String mName;

    public BaseItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}

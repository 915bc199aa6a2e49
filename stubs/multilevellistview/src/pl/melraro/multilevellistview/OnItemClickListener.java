// Stand-in for the outside multi-level list library (no registry serves it): the listener that
// MultiLevelListView tells of taps on its rows.
package pl.melraro.multilevellistview;

import android.view.View;

public interface OnItemClickListener {

    /**
     * A row that cannot expand was tapped.
     */
    void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);

    /**
     * A row that can expand was tapped.
     */
    void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);
}

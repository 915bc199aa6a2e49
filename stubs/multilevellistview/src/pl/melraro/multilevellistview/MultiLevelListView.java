// Stand-in for the outside multi-level list library (no registry serves it): a plain ListView of
// the adapter's rows that reports each tap, with the row's index in its level, to the listener.
package pl.melraro.multilevellistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MultiLevelListView extends ListView {
    private MultiLevelListAdapter adapter;

    public MultiLevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(MultiLevelListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Rows that can expand go to onGroupItemClicked, the others to onItemClicked.
     */
    public void setOnItemClickListener(final pl.melraro.multilevellistview.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemInfo itemInfo = adapter.getItemInfo(position);
                if (itemInfo.isExpandable()) {
                    listener.onGroupItemClicked(MultiLevelListView.this, view, adapter.getItem(position), itemInfo);
                } else {
                    listener.onItemClicked(MultiLevelListView.this, view, adapter.getItem(position), itemInfo);
                }
            }
        });
    }
}

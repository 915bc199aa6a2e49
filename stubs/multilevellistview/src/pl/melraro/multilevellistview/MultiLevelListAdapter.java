// Stand-in for the outside multi-level list library (no registry serves it): the adapter that
// supplies MultiLevelListView's rows. This stand-in shows the top-level items only; groups are
// reported to the listener but not expanded, so getSubObjects is never asked.
package pl.melraro.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MultiLevelListAdapter extends BaseAdapter {
    private List<?> dataItems;

    public abstract boolean isExpandable(Object object);

    public abstract List<?> getSubObjects(Object object);

    public abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo);

    /**
     * Replaces the top-level items and redraws the list.
     */
    public void setDataItems(List<?> dataItems) {
        this.dataItems = dataItems;
        notifyDataSetChanged();
    }

    ItemInfo getItemInfo(int position) {
        return new ItemInfo(0, position, false, isExpandable(getItem(position)));
    }

    @Override
    public int getCount() {
        return dataItems == null ? 0 : dataItems.size();
    }

    @Override
    public Object getItem(int position) {
        return dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewForObject(getItem(position), convertView, getItemInfo(position));
    }
}

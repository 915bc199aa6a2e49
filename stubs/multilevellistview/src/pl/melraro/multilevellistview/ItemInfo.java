// Stand-in for the outside multi-level list library (no registry serves it): where a row sits in
// the list.
package pl.melraro.multilevellistview;

public class ItemInfo {
    private final int level;
    private final int idxInLevel;
    private final boolean expanded;
    private final boolean expandable;

    ItemInfo(int level, int idxInLevel, boolean expanded, boolean expandable) {
        this.level = level;
        this.idxInLevel = idxInLevel;
        this.expanded = expanded;
        this.expandable = expandable;
    }

    /**
     * Nesting depth, 0 for top-level rows.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Index of the row among the rows of its level.
     */
    public int getIdxInLevel() {
        return idxInLevel;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isExpandable() {
        return expandable;
    }
}

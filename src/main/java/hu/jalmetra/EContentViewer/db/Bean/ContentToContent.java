package hu.jalmetra.EContentViewer.db.Bean;

/** A child of a list page under one ordering (orderingId 0 = plain list); position is its place in that order. */
public class ContentToContent {
    private int parentId, childId, orderingId, position;

    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public int getChildId() { return childId; }
    public void setChildId(int childId) { this.childId = childId; }
    public int getOrderingId() { return orderingId; }
    public void setOrderingId(int orderingId) { this.orderingId = orderingId; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}

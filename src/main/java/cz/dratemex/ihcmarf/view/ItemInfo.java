package cz.dratemex.ihcmarf.view;

/**
 * ItemInfo represents data about page item for pager.
 * */
class ItemInfo {
    /**
     * Item.
     * */
    Object object;

    /**
     * Item's position.
     * */
    int position;

    /**
     * True when item is scrolled.
     * */
    boolean scrolling;

    /**
     * Offset of item.
     * */
    float offset;

    /**
     * Width factor of item.
     * */
    float widthFactor;
}

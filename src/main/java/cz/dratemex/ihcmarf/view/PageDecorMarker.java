package cz.dratemex.ihcmarf.view;

/**
 * Marker interface for decor views of VerticalViewPager.
 */
interface PageDecorMarker {
}

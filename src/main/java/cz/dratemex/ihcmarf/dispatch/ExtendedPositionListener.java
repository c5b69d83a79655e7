/*
 * Subtype of PositionListener that adds no methods of its own.
 */
package cz.dratemex.ihcmarf.dispatch;

public interface ExtendedPositionListener extends PositionListener {
}

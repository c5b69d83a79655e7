/*
 * A single-constant enum that names the brightness action kind.
 */
package cz.dratemex.ihcmarf.model;

/**
 * Actions looked up by kind through Device.getParameter(ParameterType).
 */
public enum ParameterType {
    brightness
}

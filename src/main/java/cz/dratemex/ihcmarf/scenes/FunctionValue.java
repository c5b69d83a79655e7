/*
 * Serializable holder pairing a function Parameter with its value, which may be any type.
 */
package cz.dratemex.ihcmarf.scenes;

import java.io.Serializable;

import cz.dratemex.ihcmarf.model.Parameter;

public class FunctionValue implements Serializable {
    public Parameter function;
    public Object value;
}

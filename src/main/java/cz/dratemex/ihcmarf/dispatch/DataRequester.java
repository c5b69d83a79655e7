package cz.dratemex.ihcmarf.dispatch;

/**
 * Both methods are keyed by DataType; executeWithValues accepts any number of values.
 */
public interface DataRequester {
    void executeWithValue(DataType type, Object value);

    void executeWithValues(DataType type, Object... value);
}

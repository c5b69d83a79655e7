package cz.dratemex.ihcmarf.dispatch;

/**
 * Both methods are keyed by DataType; execute2 accepts any number of values.
 */
public interface DataRequester {
    void execute3(DataType type, Object value);

    void execute2(DataType type, Object... value);
}

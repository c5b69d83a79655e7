/*
 * A plain record that PriceProvider writes to and reads from the prices table, with one field per
 * column.
 */
package cz.dratemex.ihcmarf.model;

/**
 * One price of a medium for a period, as stored in the meter's price file. Electricity has a
 * price per tariff (T1..T4).
 */
public class PriceEntry {
    public EnergyRecord.EnergyType energyType;
    /**
     * Start and end of the period, in ms.
     */
    public long validFrom, validTo;
    public double defaultPrice;
    public double price;
    public double priceT1, priceT2, priceT3, priceT4;
}

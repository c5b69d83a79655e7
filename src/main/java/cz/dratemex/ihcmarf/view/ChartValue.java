/*
 * Holds one mutable double for a chart, starting at 0.0, together with the ChartView it belongs
 * to.
 */
package cz.dratemex.ihcmarf.view;

class ChartValue
{
	private double value;
	final ChartView chart;

	ChartValue(ChartView widget)
	{
		chart = widget;
		value = 0.0;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

}

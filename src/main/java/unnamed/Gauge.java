/*
 * value starts at 16; drain subtracts 3 only while value is at least threshold.
 */
package unnamed;

public final class Gauge
{
	private int step = 3;
	private int resetValue = 16;
	public int threshold = 100;
	public int value;

	public Gauge()
	{
		reset();
	}

	public final void drain()
	{
		if (this.value < this.threshold)
		{
			return;
		}
		this.value -= this.step;
	}

	public final void reset()
	{
		this.value = this.resetValue;
	}
}

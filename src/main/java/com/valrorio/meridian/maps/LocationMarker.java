/*
 * Draws the current-location dot: a white ring with a dark grey shadow around a disc whose color
 * depends on the positioning state. The diameter comes from the screen's horizontal dpi and the
 * stroke width from the diameter. Both Paints are static, so all instances share them: each
 * constructor reconfigures them, and setState changes the fill for every LocationMarker's next
 * bitmap. Each instance can override the color for a state and reset it to the default.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valrorio.meridian.R;

public class LocationMarker extends Marker
{
	public enum State
	{
		BLUETOOTH,
		WIFI,
		SIMULATED,
		OLD
	}
	
	private static final int strokeColor = Color.parseColor("#FFFFFFFF");
	private static final Paint strokePaint = new Paint();
	private static final Paint fillPaint = new Paint();

	private final int bluetoothDefaultColor = Color.parseColor("#FF157dfb");
	private final int wifiDefaultColor = Color.argb(0xFF, 0x00, 0xFF, 0x00);
	private final int simulatedDefaultColor = Color.argb(0xFF, 0xFF, 0x00, 0xFF);
	private final int oldDefaultColor = Color.argb(0xFF, 0xAF, 0xAF, 0xAF);

	private int bluetoothColor = bluetoothDefaultColor;
	private int wifiColor = wifiDefaultColor;
	private int simulatedColor = simulatedDefaultColor;
	private int oldColor = oldDefaultColor;
	
	public LocationMarker(Context context, State state)
	{
		super(0, 0);
		this.setName(context.getString(R.string.mr_location_current_location));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setShadowLayer(4, 0, 0, Color.DKGRAY);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(this.colorForState(state));
		// The diameter is xdpi/8.5, rounded up and then made even; for example, an xdpi of 320
		// gives 37.65, which becomes 38.
		int markerDiameter = (int)Math.ceil(context.getResources().getDisplayMetrics().xdpi / 8.5);
		if ((markerDiameter % 2) != 0) {
			markerDiameter++;
		}
		this.setSize(markerDiameter, markerDiameter);
		// The stroke is about a ninth of the diameter, at least 2 and made even; a 38-px dot gives
		// 4.
		int strokeWidth = (int)Math.max(Math.ceil(this.getSize()[0] / 9.5), 2);
		if ((strokeWidth % 2) != 0) {
			strokeWidth = strokeWidth + 1;
		}
		strokePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	public boolean canBeSelected()
	{
		return false;
	}

	/**
	 * Allocates a new bitmap on every call. The ring's radius stays half a stroke inside the edge
	 * so the full stroke fits, and the disc ends at the ring's inner edge.
	 */
	@Override
	public Bitmap getBitmap()
	{
		int[] size = getSize();
		Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		size[0] -= 2; 
		size[1] -= 2;
		Canvas c = new Canvas(bitmap);
		c.drawCircle(size[0] / 2f, size[1] / 2f, (size[0] / 2f) - (LocationMarker.strokePaint.getStrokeWidth() / 2f) - 0.5f, LocationMarker.strokePaint);
		c.drawCircle(size[0] / 2f, size[1] / 2f, (size[0] / 2f) - LocationMarker.strokePaint.getStrokeWidth() - 0.5f, fillPaint);
		return bitmap;
	}
	
	/**
	 * The default branch returns the grey default; a null state throws from the switch.
	 */
	public int colorForState(State s)
	{
		switch (s) {
			case BLUETOOTH:
				return bluetoothColor;
			case WIFI:
				return wifiColor;
			case SIMULATED:
				return simulatedColor;
			case OLD:
				return oldColor;
			default:
				return oldDefaultColor;
		}
	}
	
	/**
	 * Only stores the color; setState must be called for it to reach the shared fill paint.
	 */
	public void setCustomColor(State s, int color)
	{
		switch (s) {
			case BLUETOOTH:
				bluetoothColor = color;
				break;
			case WIFI:
				wifiColor = color;
				break;
			case SIMULATED:
				simulatedColor = color;
				break;
			case OLD:
				oldColor = color;
				break;
		}
	}
	
	public void clearCustomColor(State s)
	{
		switch (s) {
			case BLUETOOTH:
				bluetoothColor = bluetoothDefaultColor;
				break;
			case WIFI:
				wifiColor = wifiDefaultColor;
				break;
			case SIMULATED:
				simulatedColor = simulatedDefaultColor;
				break;
			case OLD:
				oldColor = oldDefaultColor;
				break;
		}
	}
	
	/**
	 * Changes the shared fill paint, so the color shows in the next getBitmap of every instance.
	 */
	public void setState(State s)
	{
		LocationMarker.fillPaint.setColor(this.colorForState(s));
	}
}

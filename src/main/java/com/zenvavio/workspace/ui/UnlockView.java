package com.zenvavio.workspace.ui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The slide-to-unlock label. A gradient band from the text colour through the accent colour
 * sweeps across the text as setShimmer moves from 0 to 1.
 */
public class UnlockView extends TextView {
	private int accentColor;
	private float textWidth;
	private LinearGradient gradient;
	private Matrix matrix = new Matrix();

	public UnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}

	/**
	 * Builds the band for the current text, colour and text size; call it once they are set.
	 */
	public void setup() {
		textWidth = Math.max(1, getPaint().measureText(getText().toString()));
		int textColor = getCurrentTextColor();
		gradient = new LinearGradient(0, 0, textWidth, 0, new int[] { textColor, accentColor, textColor },
				new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
		getPaint().setShader(gradient);
		setShimmer(0);
	}

	/**
	 * At 0 the band lies left of the text, at 1 right of it.
	 */
	public void setShimmer(float fraction) {
		if (gradient != null) {
			matrix.setTranslate((2 * fraction - 1) * textWidth, 0);
			gradient.setLocalMatrix(matrix);
			invalidate();
		}
	}
}

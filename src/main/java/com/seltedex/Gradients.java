/*
 * Builds the palette lazily: the first AllGradients call walks every GradientColors constant,
 * takes its base ARGB from baseColor, derives five shades and a text colour with shades and blend,
 * and caches the map read-only in a static field. newGradientShape does not use the palette: it
 * wraps a caller's colour array in a GradientDrawable with equal rounding on all four corners and
 * a border, and its int overload only widens the radii to float.
 */
package com.seltedex;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.seltedex.enums.GradientColors;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The app's colour palette and the gradient backgrounds built from it. Each GradientColors value
 * has a base colour (shade C); A and B are lighter, D and E darker.
 */
public class Gradients {

	/**
	 * Null until the first AllGradients call; after that each call returns this same map without
	 * rebuilding it.
	 */
	private static Map<GradientColors, GradientColor> _allGradients;

	public static Map<GradientColors, GradientColor> AllGradients() {
		if (_allGradients == null) {
			// EnumMap keeps its keys in declaration order, so iterating the result follows the
			// GradientColors order.
			EnumMap<GradientColors, GradientColor> gradients = new EnumMap<GradientColors, GradientColor>(GradientColors.class);
			for (GradientColors name : GradientColors.values()) {
				gradients.put(name, shades(baseColor(name)));
			}
			// Callers get a read-only view; put or remove on it throws
			// UnsupportedOperationException, so the shared palette stays fixed.
			_allGradients = Collections.unmodifiableMap(gradients);
		}
		return _allGradients;
	}

	/**
	 * A gradient of the given colours in the given direction, every corner rounded by radiusX and
	 * radiusY, with a border strokeWidth pixels wide in strokeColor.
	 */
	public static GradientDrawable newGradientShape(Orientation orientation, float radiusX, float radiusY,
			int strokeWidth, int strokeColor, int[] colors) {
		GradientDrawable shape = new GradientDrawable(orientation, colors);
		// Eight floats, an x,y radius pair for each corner in the order top-left, top-right,
		// bottom-right, bottom-left, so all four corners get the same elliptical rounding.
		shape.setCornerRadii(new float[] { radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY });
		shape.setStroke(strokeWidth, strokeColor);
		return shape;
	}

	public static GradientDrawable newGradientShape(Orientation orientation, int radiusX, int radiusY,
			int strokeWidth, int strokeColor, int[] colors) {
		return newGradientShape(orientation, (float) radiusX, (float) radiusY, strokeWidth, strokeColor, colors);
	}

	// A and B blend the base toward white, D and E toward black. Text is black on light colours
	// and white on dark ones.
	private static GradientColor shades(int base) {
		int r = Color.red(base);
		int g = Color.green(base);
		int b = Color.blue(base);
		// Weighted brightness scaled to 0..1. For Gold 0xFFFFD700, (0.299*255 + 0.587*215 +
		// 0.114*0)/255 ≈ 0.79, which is above 0.6, so its text is black. Navy_Blue 0xFF000080
		// gives 0.114*128/255 ≈ 0.06, so it gets white text.
		double luminance = (0.299 * r + 0.587 * g + 0.114 * b) / 255;
		return new GradientColor(blend(base, Color.WHITE, 0.5), blend(base, Color.WHITE, 0.25), base,
				blend(base, Color.BLACK, 0.25), blend(base, Color.BLACK, 0.5),
				luminance > 0.6 ? Color.BLACK : Color.WHITE);
	}

	private static int blend(int color, int toward, double amount) {
		// Moves each channel the given fraction toward the target and rounds. Ruby's red channel,
		// 155, halfway to white gives 155 + (255-155)*0.5 = 205. With amount in 0..1, every
		// channel stays within 0..255, and Color.rgb makes the result fully opaque whatever the
		// input alpha.
		return Color.rgb(
				(int) Math.round(Color.red(color) + (Color.red(toward) - Color.red(color)) * amount),
				(int) Math.round(Color.green(color) + (Color.green(toward) - Color.green(color)) * amount),
				(int) Math.round(Color.blue(color) + (Color.blue(toward) - Color.blue(color)) * amount));
	}

	/**
	 * Every listed base colour is fully opaque; a constant without a case gets the default value
	 * instead of failing.
	 */
	private static int baseColor(GradientColors name) {
		switch (name) {
		case Ruby:				return 0xFF9B111E;
		case Fire_Engine:		return 0xFFCE2029;
		case Burgundy:			return 0xFF800020;
		case Brick_Red:			return 0xFFCB4154;
		case Vermillion:		return 0xFFE34234;
		case Red:				return 0xFFE0201B;
		case Carmine:			return 0xFF960018;
		case Orange_Red:		return 0xFFFF4500;
		case Dark_Orange:		return 0xFFFF8C00;
		case Pumpkin:			return 0xFFFF7518;
		case Orange:			return 0xFFFFA500;
		case Orange_Peel:		return 0xFFFF9F00;
		case Coral:				return 0xFFFF7F50;
		case Terracota:			return 0xFFE2725B;
		case Brown:				return 0xFF964B00;
		case Chocolate:			return 0xFF7B3F00;
		case Sienna:			return 0xFFA0522D;
		case Dark_Coffee:		return 0xFF4B3621;
		case Sepia:				return 0xFF704214;
		case Umber:				return 0xFF635147;
		case Tans:				return 0xFFD2B48C;
		case Bronze:			return 0xFFCD7F32;
		case Amber:				return 0xFFFFBF00;
		case Gold:				return 0xFFFFD700;
		case Sunglow:			return 0xFFFFCC33;
		case Lemon:				return 0xFFFFF44F;
		case Pear:				return 0xFFD1E231;
		case Lime:				return 0xFF32CD32;
		case Chlorophyll:		return 0xFF4AFF00;
		case Foliage:			return 0xFF5E9B3A;
		case Olive:				return 0xFF808000;
		case Army:				return 0xFF4B5320;
		case Grass:				return 0xFF7CB342;
		case Kelly_Green:		return 0xFF4CBB17;
		case Forest:			return 0xFF228B22;
		case Green:				return 0xFF008000;
		case Emerald:			return 0xFF50C878;
		case Turquoise:			return 0xFF40E0D0;
		case Teal:				return 0xFF008080;
		case Cold_Blue:			return 0xFF4A7FB5;
		case Cyan:				return 0xFF00B7EB;
		case Aquamarine:		return 0xFF7FFFD4;
		case Ice:				return 0xFFB8E2F2;
		case Peace:				return 0xFF6CA0DC;
		case Denim:				return 0xFF1560BD;
		case Steel_Blue:		return 0xFF4682B4;
		case Azure:				return 0xFF007FFF;
		case Royal_Blue:		return 0xFF4169E1;
		case Navy_Blue:			return 0xFF000080;
		case Indigo:			return 0xFF4B0082;
		case Violet:			return 0xFF8F00FF;
		case Fuschia:			return 0xFFFF00FF;
		case Carnation_Pink:	return 0xFFFFA6C9;
		case Salmon:			return 0xFFFA8072;
		case French_Rose:		return 0xFFF64A8A;
		case Pink:				return 0xFFFFC0CB;
		case Magenta:			return 0xFFCA1F7B;
		case Cerise:			return 0xFFDE3163;
		case Smoke:				return 0xFF848884;
		case Smoke_Green:		return 0xFF8FA58A;
		default:				return 0xFF808080;
		}
	}
}

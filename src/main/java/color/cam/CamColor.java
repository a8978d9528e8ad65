/*
 * Converts packed ARGB ints into CAM16-style appearance values and back, through fixed matrices,
 * per-channel adaptation and a nonlinear compression. fromArgb runs the forward chain under
 * ViewingConditions.DEFAULT, and fromJch fills the same fields directly from lightness, a
 * colorfulness value and hue. toArgb inverts the forward chain under the conditions it is given.
 * Both factories derive redness and yellowness from a logarithmic compression of m.
 */
package color.cam;

import android.graphics.Color;

import colorspace.XyzToRgb;

/** A color in the CAM16 appearance model, together with its CAM16-UCS coordinates. */
public final class CamColor {
    public final float hue;
    /**
     * Holds alpha times sqrt(lightness/100): fromArgb stores colorfulness here, fromJch its c, and
     * toArgb divides by that root to get alpha back.
     */
    public final float brightness;
    public final float lightness;
    /**
     * Both factories fill this with 1.7J/(0.007J+1) from lightness J, so lightness 50 gives
     * 85/1.35, about 62.96.
     */
    public final float chroma;
    public final float redness;
    public final float yellowness;
    public CamColor(float hue, float brightness, float lightness, float chroma, float redness, float yellowness) {
        this.hue = hue;
        this.brightness = brightness;
        this.lightness = lightness;
        this.chroma = chroma;
        this.redness = redness;
        this.yellowness = yellowness;
    }

    /**
     * A CAM color from sRGB components.
     *
     * @param color A color represented as an ARGB integer, as would be created by
     *             Color#argb(int, int, int, int).
     */
    public static CamColor fromArgb(int color) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;

        float r = CamUtils.linearized(Color.red(color));
        float g = CamUtils.linearized(Color.green(color));
        float b = CamUtils.linearized(Color.blue(color));

        // Linear sRGB -> XYZ
        float[][] srgbToXyz = CamUtils.SRGB_TO_XYZ;
        float x = (srgbToXyz[0][0] * r) + (srgbToXyz[0][1] * g) + (srgbToXyz[0][2] * b);
        float y = (srgbToXyz[1][0] * r) + (srgbToXyz[1][1] * g) + (srgbToXyz[1][2] * b);
        float z = (srgbToXyz[2][0] * r) + (srgbToXyz[2][1] * g) + (srgbToXyz[2][2] * b);

        // XYZ -> CAM16 RGB
        float[][] xyzToCamRgb = CamUtils.XYZ_TO_CAM16RGB;
        float rC = (xyzToCamRgb[0][0] * x) + (xyzToCamRgb[0][1] * y) + (xyzToCamRgb[0][2] * z);
        float gC = (xyzToCamRgb[1][0] * x) + (xyzToCamRgb[1][1] * y) + (xyzToCamRgb[1][2] * z);
        float bC = (xyzToCamRgb[2][0] * x) + (xyzToCamRgb[2][1] * y) + (xyzToCamRgb[2][2] * z);

        // Scales each channel by the white factors from the viewing conditions; toArgb divides by
        // the same factors to undo it.
        float rD = rC * viewingConditions.rgbWhite[0];
        float gD = gC * viewingConditions.rgbWhite[1];
        float bD = bC * viewingConditions.rgbWhite[2];

        // The power is taken of the absolute value, since a fractional power of a negative base
        // gives NaN; signum restores the sign below.
        float rAF = (float) Math.pow(
                (viewingConditions.fl * Math.abs(rD)) / 100.0,
                0.42);
        float gAF = (float) Math.pow(
                (viewingConditions.fl * Math.abs(gD)) / 100.0,
                0.42);
        float bAF = (float) Math.pow(
                (viewingConditions.fl * Math.abs(bD)) / 100.0,
                0.42);
        // Post-adaptation cone responses
        float rA = Math.signum(rD) * (400.0f * rAF) / (27.13f  + rAF);
        float gA = Math.signum(gD) * (400.0f * gAF) / (27.13f + gAF);
        float bA = Math.signum(bD) * (400.0f * bAF) / (27.13f + bAF);

        // Opponent color components
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        float b2 = (float) (rA + gA - 2.0 * bA) / 9.0f;

        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

        // atan2 returns -pi to pi, so degrees lie in -180 to 180 and negatives are wrapped: -90
        // becomes 270.
        float atanArg = (float) Math.atan2(b2, a);
        float atanDegrees = atanArg * 180.0f / 3.1415926535897F;
        float hue = atanDegrees < 0
                ? atanDegrees + 360.0f
                : atanDegrees >= 360.0f ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = 3.1415927f * hue / 180.0f;

        float ac = p2 * viewingConditions.nbb;
        // Lightness 100 results when ac equals the achromatic white, whatever the exponent.
        float lightness = (float) Math.pow(ac / viewingConditions.achromaticWhite,
                viewingConditions.z * viewingConditions.surround) * 100.0f;
        Math.sqrt(lightness / 100.0f);
        float awPlus4 = viewingConditions.achromaticWhite + 4.0f;

        float huePrime = hue < 20.14 ? hue + 360.0f : hue;
        // The cosine term lies in -1 to 1, so eHue stays between 0.7 and 1.2.
        float eHue = (float) (Math.cos(huePrime * 3.1415926535897932 / 180.0 + 2) + 3.8) * 0.25f;
        float t = eHue * 3846.1538f * viewingConditions.ncb * viewingConditions.nc
                * (float) Math.sqrt(a * a + b2 * b2) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73)
                * (float) Math.pow(t, 0.9);
        float colorfulness = alpha * (float) (Math.sqrt(lightness / 100.0));
        float m = viewingConditions.flRoot * colorfulness;
        Math.sqrt(alpha * viewingConditions.surround / awPlus4);
        // CAM16-UCS coordinates
        float mstar = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
        float redness = mstar * (float) Math.cos(hueRadians);
        float yellowness = mstar * (float) Math.sin(hueRadians);

        return new CamColor(hue, colorfulness, lightness,
                1.7f * lightness / (0.007f * lightness + 1.0f), redness, yellowness);
    }

    /**
     * Stores c in the brightness slot and h as given, without wrapping it into 0 to 360.
     */
    public static CamColor fromJch(float j, float c, float h) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        double jRatio = j / 100.0;
        Math.sqrt(jRatio);
        float awPlus4 = viewingConditions.achromaticWhite + 4.0f;
        float m = viewingConditions.flRoot * c;
        Math.sqrt(c / (float) Math.sqrt(jRatio) * viewingConditions.surround / awPlus4);
        float mstar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        double hueRadians = 3.1415927f * h / 180.0f;
        float redness = mstar * (float) Math.cos(hueRadians);
        float yellowness = mstar * (float) Math.sin(hueRadians);

        return new CamColor(h, c, j, 1.7f * j / (0.007f * j + 1.0f), redness, yellowness);
    }

    /**
     * The factories encode under ViewingConditions.DEFAULT, so other conditions here decode with
     * different parameters from the encoding ones.
     */
    public final int toArgb(ViewingConditions viewingConditions) {
        // Zero brightness or lightness would divide by zero, so alpha becomes 0; then t and gamma
        // are 0, a and b vanish, and the result is achromatic.
        float alpha = (brightness == 0.0 || lightness == 0.0) ? 0.0f
                : brightness / (float) Math.sqrt(lightness / 100.0);
        float t = (float) Math.pow(
                alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73),
                1.0 / 0.9);
        double hRad = hue * 3.1415927f / 180.0f;
        float eHue = 0.25f * (float) (Math.cos(hRad + 2.0) + 3.8);
        // Inverts the lightness formula: ac is achromaticWhite times (J/100) to the power
        // 1/(surround*z).
        float ac = viewingConditions.achromaticWhite
                * (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.surround / viewingConditions.z);
        float p1 = eHue * 3846.1538f * viewingConditions.ncb * viewingConditions.nc;
        float p2 = ac / viewingConditions.nbb;
        float hSin = (float) Math.sin(hRad), hCos = (float) Math.cos(hRad);
        float gamma = 23.0f * (p2 + 0.305f) * t / (23 * p1 + 11 * t * hCos + 108 * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // Post-adaptation cone responses
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.00f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.00f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.00f;
        // Undo the nonlinear compression
        float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / viewingConditions.fl)
                * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / viewingConditions.fl)
                * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / viewingConditions.fl)
                * (float) Math.pow(bCBase, 1.0 / 0.42);
        float rF = rC / viewingConditions.rgbWhite[0];
        float gF = gC / viewingConditions.rgbWhite[1];
        float bF = bC / viewingConditions.rgbWhite[2];

        // CAM16 RGB -> XYZ
        float[][] camRgbToXyz = CamUtils.CAM16RGB_TO_XYZ;
        float x = (camRgbToXyz[0][0] * rF) + (camRgbToXyz[0][1] * gF) + (camRgbToXyz[0][2] * bF);
        float y = (camRgbToXyz[1][0] * rF) + (camRgbToXyz[1][1] * gF) + (camRgbToXyz[1][2] * bF);
        float z = (camRgbToXyz[2][0] * rF) + (camRgbToXyz[2][1] * gF) + (camRgbToXyz[2][2] * bF);

        return XyzToRgb.toRgb(x, y, z);
    }
}

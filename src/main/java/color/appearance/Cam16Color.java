/*
 * Represents a color in the CAM16 appearance model, keeping hue, chroma, lightness J and the
 * CAM16-UCS coordinates J*, a*, b*. fromArgbWith takes a packed ARGB value forward through linear
 * RGB, XYZ and adapted, compressed channel responses to those correlates, and toArgbWith runs the
 * inverse; fromJchInConditions builds the correlates straight from J, C and h. solveToArgbWith
 * finds a displayable color for a hue, chroma and lightness by bisecting chroma, and each trial
 * bisects J in fromLuminance, which uses distance to check the hue. Entry points without a
 * ViewingConditions argument use ViewingConditions.DEFAULT.
 */
package color.appearance;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.log;
import static java.lang.Math.max;
import static java.lang.Math.pow;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import color.space.XyzColor;

class Cam16Color {
    /**
     * J*, a* and b* in CAM16-UCS; only distance reads these three.
     */
    private final float lightnessPrime;
    private final float redGreen;
    private final float yellowBlue;
    private final float hue;
    private final float chroma;
    private final float lightness;

    /**
     * Q, M and s are accepted but not stored; only hue, chroma, J and the UCS coordinates are
     * kept.
     */
    Cam16Color(float hue,
            float chroma,
            float lightness,
            float unusedAstroLightness, // aka Q
            float unusedAstroColorfulness, // aka M
            float unusedAstroSaturation, // aka s
            float lightnessPrime,
            float redGreen,
            float yellowBlue) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.lightnessPrime = lightnessPrime;
        this.redGreen = redGreen;
        this.yellowBlue = yellowBlue;
    }

    // Binary search over lightness for a color of the given hue and chroma matching the luminance.
    private static Cam16Color fromLuminance(float hue, float chroma, float luminance) {
        Cam16Color answer = null;
        float smallestError = 1000f;
        float smallestHueDelta = 1000f;

        float lowValue = 0.0f;
        float highValue = 100.0f;
        while (Math.abs(lowValue - highValue) > 0.01f) {
            float guessLightness = lowValue + (highValue - lowValue) / 2.0f;
            int guessArgb = Cam16Color.fromJch(guessLightness, chroma, hue).toArgb();
            float guessLuminance = ColorMath.luminance(guessArgb);
            float guessError = abs(luminance - guessLuminance);
            if (guessError < 0.2f) {
                Cam16Color cam16Guess = fromArgb(guessArgb);
                // The round-tripped guess is compared with a color of its own J and C but the
                // requested hue, so the difference measured comes from hue alone.
                float guessHue = cam16Guess
                        .distance(fromJch(cam16Guess.getLightness(), cam16Guess.getChroma(), hue));
                // A distance of 1.0 matches a raw Euclidean difference of (1 / 1.41)^(1 / 0.63) ≈
                // 0.58 in J*, a*, b*.
                if (guessHue <= 1.0f) {
                    answer = cam16Guess;
                    smallestError = guessError;
                    smallestHueDelta = guessHue;
                }
            }
            if (smallestError == 0.0f && smallestHueDelta == 0.0f) {
                break;
            } else if (guessLuminance < luminance) {
                lowValue = guessLightness;
            } else {
                highValue = guessLightness;
            }
        }
        return answer;
    }

    static Cam16Color fromArgb(int argb) {
        return fromArgbWith(argb, ViewingConditions.DEFAULT);
    }

    static Cam16Color fromArgbWith(int argb, ViewingConditions viewingConditions) {
        float[] rgb = ColorMath.linearRgb(argb);

        float x = rgb[0] * ColorMath.RGB_TO_XYZ[0][0] +
                rgb[1] * ColorMath.RGB_TO_XYZ[0][1] +
                rgb[2] * ColorMath.RGB_TO_XYZ[0][2];
        float y = rgb[0] * ColorMath.RGB_TO_XYZ[1][0] +
                rgb[1] * ColorMath.RGB_TO_XYZ[1][1] +
                rgb[2] * ColorMath.RGB_TO_XYZ[1][2];
        float z = rgb[0] * ColorMath.RGB_TO_XYZ[2][0] +
                rgb[1] * ColorMath.RGB_TO_XYZ[2][1] +
                rgb[2] * ColorMath.RGB_TO_XYZ[2][2];

        float rD = viewingConditions.rgbD()[0] * x;
        float gD = viewingConditions.rgbD()[1] * y;
        float bD = viewingConditions.rgbD()[2] * z;

        // CAM16 compression: each adapted channel becomes 400·F^0.42 / (F^0.42 + 27.13) with F =
        // fl·|v| / 100, and the sign is restored afterwards; F = 1 gives 400 / 28.13 ≈ 14.22.
        float rAF = (float) pow(viewingConditions.fl() * abs(rD) / 100.0, 0.42);
        float gAF = (float) pow(viewingConditions.fl() * abs(gD) / 100.0, 0.42);
        float bAF = (float) pow(viewingConditions.fl() * abs(bD) / 100.0, 0.42);

        float rA = (signum(rD) * 400.0f * rAF) / (rAF + 27.13f);
        float gA = (signum(gD) * 400.0f * gAF) / (gAF + 27.13f);
        float bA = (signum(bD) * 400.0f * bAF) / (bAF + 27.13f);

        // These are the opponent signals: a is red–green and b is yellow–blue, while u and p2
        // weight the three channels for the chroma denominator and the achromatic response.
        float a = (float) (rA * 11.0 + gA * -12.0 + bA) / 11.0f;
        float b = (float) (rA + gA - bA * 2.0) / 9.0f;
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

        float atanDegrees = (float) atan2(b, a) * 180.0f / (float) PI;
        float hue = atanDegrees < 0 ? atanDegrees + 360.0f : atanDegrees >= 360 ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * (float) PI / 180.0f;

        float ac = p2 * viewingConditions.nbb();
        // J = 100·(A / Aw)^(c·z) with A = p2·nbb, so an achromatic response equal to the white's
        // gives J = 100.
        float j = (float) pow(ac / viewingConditions.achromaticWhite(),
                viewingConditions.surround() * viewingConditions.z()) * 100.0f;

        float q = (4.0f / viewingConditions.surround())
                * (float) sqrt(j / 100.0f)
                * (viewingConditions.achromaticWhite() + 4.0f)
                * viewingConditions.fLRoot();
        // Adding 360 to hues below 20.14 leaves the cosine below unchanged, because the angle
        // grows by exactly 2π.
        float huePrime = (hue < 20.14) ? hue + 360 : hue;
        float eHue = 0.25f * (float) (cos(huePrime * PI / 180.0 + 2.0) + 3.8);
        float p1 = 50000.0f / 13.0f * eHue * viewingConditions.nc()  * viewingConditions.ncb();
        float t = p1 * (float) sqrt(a * a + b * b) / (u + 0.305f);
        float alpha = (float) pow(1.64 - pow(0.29, viewingConditions.backgroundLuminance()), 0.73)
                * (float) pow(t, 0.9);
        float c = alpha * (float) sqrt(j / 100.0);
        float m = c * viewingConditions.fLRoot();
        float s = (float) sqrt((alpha * viewingConditions.surround()) / (viewingConditions.achromaticWhite() + 4.0f))
                * 50.0f;
        // UCS lightness: J = 50 gives 1.7·50 / 1.35 ≈ 62.96; for the next line, M = 10 gives
        // ln(1.228)·43.86 ≈ 9.01.
        float jstar = 1.7f * j / (0.007f * j + 1.0f);
        float mstar = (float) log(0.0228f * m + 1.0f) * 43.85965f;
        float astar = mstar * (float) cos(hueRadians);
        float bstar = mstar * (float) sin(hueRadians);

        return new Cam16Color(hue, c, j, q, m, s, jstar, astar, bstar);
    }

    private static Cam16Color fromJch(float j, float c, float h) {
        return fromJchInConditions(j, c, h, ViewingConditions.DEFAULT);
    }

    private static Cam16Color fromJchInConditions(
            float j, float c, float h, ViewingConditions viewingConditions) {
        float q = (4.0f / viewingConditions.surround())
                * (float) sqrt(j / 100.0)
                * (viewingConditions.achromaticWhite() + 4.0f)
                * viewingConditions.fLRoot();
        float m = c * viewingConditions.fLRoot();
        float s = (float) sqrt((c / (float) sqrt(j / 100.0))
                        * viewingConditions.surround()
                        / (viewingConditions.achromaticWhite() + 4.0f)) * 50.0f;
        float jstar = 1.7f * j / (0.007f * j + 1.0f);
        float mstar = (float) log(1.0 + 0.0228 * m) * 43.85965f;
        float astar = mstar * (float) cos(h * (float) PI / 180.0f);
        float bstar = mstar * (float) sin(h * (float) PI / 180.0f);
        return new Cam16Color(h, c, j, q, m, s, jstar, astar, bstar);
    }

    static int solveToArgb(float hue, float chroma, float lightness) {
        return solveToArgbWith(hue, chroma, lightness, ViewingConditions.DEFAULT);
    }

    // Binary search over chroma for the most colorful match of the given hue and lightness.
    static int solveToArgbWith(
            float hue, float chroma, float lightness, ViewingConditions viewingConditions) {
        // Near-gray or extreme requests skip the search: chroma under 1, or a lightness that
        // rounds to 0 or 100 such as 99.6, returns ColorMath.grayArgb(lightness).
        if (chroma < 1.0 || Math.round(lightness) <= 0.0 || Math.round(lightness) >= 100.0) {
            return ColorMath.grayArgb(lightness);
        }
        // Hue is clamped into [0, 360] rather than wrapped, so -10 becomes 0.
        hue = hue < 0.0f ? 0.0f : Math.min(360.0f, hue);
        float high = chroma;
        float mid = chroma;
        float low = 0.0f;
        boolean isFirstLoop = true;
        Cam16Color answer = null;
        while (Math.abs(low - high) >= 0.4f) {
            // The first pass tries the full requested chroma and returns at once if it matches;
            // otherwise bisection starts at half of it.
            Cam16Color possibleAnswer = fromLuminance(hue, mid, lightness);
            if (isFirstLoop) {
                if (possibleAnswer != null) {
                    return possibleAnswer.toArgbWith(viewingConditions);
                } else {
                    isFirstLoop = false;
                    mid = low + (high - low) / 2.0f;
                    continue;
                }
            }
            // A match raises low and a miss lowers high, so answer holds the most colorful match
            // found; with chroma 40 the interval drops below 0.4 after 7 halvings.
            if (possibleAnswer == null) {
                high = mid;
            } else {
                answer = possibleAnswer;
                low = mid;
            }
            mid = low + (high - low) / 2.0f;
        }
        // answer stays null only when no trial chroma matched, and then the gray of the requested
        // lightness is returned.
        if (answer == null) {
            return ColorMath.grayArgb(lightness);
        }
        return answer.toArgbWith(viewingConditions);
    }

    /**
     * CAM16-UCS color difference: the Euclidean distance in J*, a*, b* becomes 1.41·ΔE'^0.63, so
     * ΔE' = 1 gives 1.41.
     */
    float distance(Cam16Color other) {
        float dJ = getLightnessPrime() - other.getLightnessPrime();
        float dA = this.getRedGreen() - other.getRedGreen();
        float dB = this.getYellowBlue() - other.getYellowBlue();
        double dEPrime = sqrt(dJ * dJ + dA * dA + dB * dB);
        float dE = (float) (1.41 * pow(dEPrime, 0.63));
        return dE;
    }

    float getRedGreen() {
        return redGreen;
    }

    float getYellowBlue() {
        return yellowBlue;
    }

    float getChroma() {
        return chroma;
    }

    float getHue() {
        return hue;
    }

    float getLightness() {
        return lightness;
    }

    float getLightnessPrime() {
        return lightnessPrime;
    }

    int toArgbWith(ViewingConditions viewingConditions) {
        // alpha = C / √(J / 100), set to 0 when C or J is zero so that J = 0 is never used as a
        // divisor.
        float alpha = (getChroma() == 0.0 || getLightness() == 0.0) ? 0.0f : getChroma() / (float) sqrt(getLightness() / 100.0);

        float t = (float) pow(
                alpha / pow(1.64 - pow(0.29, viewingConditions.backgroundLuminance()), 0.73),
                1.0 / 0.9);
        float hRad = getHue() * (float) PI / 180.0f;

        float eHue = 0.25f * (float) (cos(hRad + 2.0) + 3.8);
        float ac = viewingConditions.achromaticWhite()
                * (float) pow(getLightness() / 100.0, 1.0 / viewingConditions.surround() / viewingConditions.z());
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc() * viewingConditions.ncb();
        float p2 = ac / viewingConditions.nbb();

        float hSin = (float) sin(hRad);
        float hCos = (float) cos(hRad);

        // Solves the forward chroma relation for gamma, the length of the (a, b) opponent vector
        // along the hue direction.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Undoes the compression: |v| = 27.13·|x| / (400 - |x|), raised to 1 / 0.42, so x ≈ 14.22
        // gives about 1 and inverts the forward example. max(0, ...) keeps the base from going
        // negative when |x| reaches 400 or more.
        float rCBase = (float) max(0, (27.13 * abs(rA)) / (400.0 - abs(rA)));
        float rC = signum(rA) * (100.0f / viewingConditions.fl()) * (float) pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) max(0, (27.13 * abs(gA)) / (400.0 - abs(gA)));
        float gC = signum(gA) * (100.0f / viewingConditions.fl()) * (float) pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) max(0, (27.13 * abs(bA)) / (400.0 - abs(bA)));
        float bC = signum(bA) * (100.0f / viewingConditions.fl()) * (float) pow(bCBase, 1.0 / 0.42);
        float rF = rC / viewingConditions.rgbD()[0];
        float gF = gC / viewingConditions.rgbD()[1];
        float bF = bC / viewingConditions.rgbD()[2];

        // The three channels are mixed through ColorMath.XYZ_TO_RGB and passed to
        // XyzColor.fromXyz, and its packed int is returned.
        int argb = XyzColor.fromXyz(
                rF * ColorMath.XYZ_TO_RGB[0][0] +
                        gF * ColorMath.XYZ_TO_RGB[0][1] +
                        bF * ColorMath.XYZ_TO_RGB[0][2],
                rF * ColorMath.XYZ_TO_RGB[1][0] +
                        gF * ColorMath.XYZ_TO_RGB[1][1] +
                        bF * ColorMath.XYZ_TO_RGB[1][2],
                rF * ColorMath.XYZ_TO_RGB[2][0] +
                        gF * ColorMath.XYZ_TO_RGB[2][1] +
                        bF * ColorMath.XYZ_TO_RGB[2][2]);
        return argb;
    }

    int toArgb() {
        return toArgbWith(ViewingConditions.DEFAULT);
    }

}

package app.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Enumeration of the three Roboto-family fonts available in the app.
 * Each constant loads its own typeface from the assets folder and caches it.
 */
public enum FontStyle {

    /**
     * Each constant has its own cache field. The first call reads the asset file; later calls
     * return that same Typeface, whatever context they pass in.
     */
    LIGHT {
        private Typeface typeface;
        @Override
        public Typeface loadTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            }
            return typeface;
        }
    },

    REGULAR {
        private Typeface typeface;
        @Override
        public Typeface loadTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
            return typeface;
        }
    },

    BOLD {
        private Typeface typeface;
        @Override
        public Typeface loadTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
            }
            return typeface;
        }
    };

    /**
     * Returns (and caches) the {@link Typeface} for this font variant.
     *
     * @param context context used to access the assets
     * @return the loaded {@link Typeface}
     */
    public abstract Typeface loadTypeface(Context context);
}

/*
 * Loads Open Sans weights and a KBPlanetEarth font from the app's bundled assets through the
 * Context passed to the constructor.
 */
package com.evvivan.vika.Utilities;

import android.content.Context;
import android.graphics.Typeface;

public class Typefaces {


    private Context context;

    private static Typefaces typefaces;

    public Typefaces(Context context) {
        this.context = context;
    }

    /**
     * Each getter makes a new Typeface per call and this class caches nothing; createFromAsset
     * throws if the asset path is missing.
     */
    public Typeface getLight() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Light.ttf");
    }

    public Typeface getRegular() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Regular.ttf");
    }

    public Typeface getBold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Bold.ttf");
    }

    public Typeface getSemiBold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Semibold.ttf");
    }

    public Typeface getKBPlanet() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/KBPlanetEarth.ttf");
    }




}

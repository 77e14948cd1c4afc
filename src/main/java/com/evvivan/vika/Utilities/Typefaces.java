package com.evvivan.vika.Utilities;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Each method reads its font from assets again on every call, so reuse the returned Typeface. A
 * missing file under fonts/ makes createFromAsset throw.
 */
public class Typefaces {


    private Context context;

    private static Typefaces typefaces;

    public Typefaces(Context context) {
        this.context = context;
    }

    public Typeface getLight() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Light.ttf");
        return font;
    }

    public Typeface getRegular() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Regular.ttf");
        return font;
    }

    public Typeface getBold() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Bold.ttf");
        return font;
    }

    public Typeface getSemiBold() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Semibold.ttf");
        return font;
    }

    public Typeface getKBPlanet() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KBPlanetEarth.ttf");
        return font;
    }




}

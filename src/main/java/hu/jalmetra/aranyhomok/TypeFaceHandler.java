package hu.jalmetra.aranyhomok;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/** The app's fonts; every face comes from the one bundled font file (res/font/ubuntu). */
public class TypeFaceHandler {

    private final Context context;

    public TypeFaceHandler(Context context) { this.context = context; }

    public Typeface getRobotoLight() { return getUbuntuRegular(context); }

    public static Typeface getUbuntuRegular(Context context) { return ResourcesCompat.getFont(context, R.font.ubuntu); }

    public static Typeface getUbuntuLight(Context context) { return getUbuntuRegular(context); }
}

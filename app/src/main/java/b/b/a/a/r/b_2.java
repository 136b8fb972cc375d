package b.b.a.a.r;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * 可提供 ColorStateList 的抽象 Drawable
 */
public abstract class b_2 extends Drawable implements androidx.core.graphics.drawable.b_2 {

    /**
     * Takes a corner radius; a() returns the ColorStateList this drawable provides.
     */
    public abstract void b(float cornerRadius);

    public abstract ColorStateList a();
}

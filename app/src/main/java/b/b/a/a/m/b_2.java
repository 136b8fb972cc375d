package b.b.a.a.m;

import android.os.Bundle;

/**
 * 通过 Bundle 保存和恢复状态的抽象类.
 */
public abstract class b_2 {
    public abstract int a();

    public abstract boolean b();

    /**
     * Receives a previously saved Bundle to restore from.
     */
    public abstract void c(Bundle savedState);

    public abstract Bundle d();

    public abstract void e(int radius);
}

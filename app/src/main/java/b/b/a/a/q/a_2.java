package b.b.a.a.q;

import a.a.l.a.c_2;

public abstract class a_2 extends c_2 {

    /**
     * cos(45°)
     */
    static final double b = Math.cos(Math.toRadians(45));

    public abstract float e();

    public final void f(float currentRadius) {
        throw null;
    }

    public abstract void g(float radius);

    public abstract void h(float minRadius, float maxRadius);

    /**
     * hasDiagonal 为 true 时，在 radius 上加 (1 - cos45°) * minRadius，否则返回 radius
     */
    public static float c(
            float radius, float minRadius, boolean hasDiagonal) {
        // With b ≈ 0.7071, c(10, 4, true) ≈ 10 + 0.2929 × 4 ≈ 11.17.
        return hasDiagonal
                ? (float) (radius + (1 - b) * minRadius)
                : radius;
    }

    /**
     * 先把 minRadius 乘以 1.5，hasDiagonal 为 true 时再加 (1 - cos45°) * maxRadius
     */
    public static float d(
            float minRadius, float maxRadius, boolean hasDiagonal) {
        // d(4, 10, true): 4 × 1.5 = 6, plus 0.2929 × 10, gives ≈ 8.93; without diagonal it returns
        // 6.
        minRadius *= 1.5f;

        return hasDiagonal
            ? (float) (minRadius + (1 - b) * maxRadius)
            : minRadius;
    }

    protected a_2() {
        super(null);
    }
}

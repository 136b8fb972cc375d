package b.b.a.a.l.e;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import b.b.a.a.l.c_2;
import b.b.a.a.l.d_2;

/**
 * 圆形显示容器
 * <p>
 * 绘制和不透明判断交给辅助对象处理，未设置辅助对象时使用父类的实现
 */
public class a_2 extends a.c.a.a_2 implements d_2 {

    /**
     * Helper that takes over drawing and reveal state; null means default behaviour.
     */
    private c_2 f;

    @Override
    public void a() {
        f.b();
    }

    @Override
    public void b() {
        f.a();
    }

    /**
     * Falls back to default drawing when no helper is set; the reveal accessors call the helper
     * directly, so it must be set before them.
     */
    @Override
    public void draw(Canvas canvas) {
        if (f != null) {
            f.c(canvas);
        } else {
            super.draw(canvas);
        }
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return f.d();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return f.e();
    }

    @Override
    public d_2.e_2 getRevealInfo() {
        return f.f();
    }

    @Override
    public boolean isOpaque() {
        if (f != null) {
            return f.g();
        } else {
            return super.isOpaque();
        }
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        f.h(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        f.i(color);
    }

    @Override
    public void setRevealInfo(d_2.e_2 revealInfo) {
        f.j(revealInfo);
    }

}

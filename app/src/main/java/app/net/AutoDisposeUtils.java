/*
 * Creates an AutoDispose converter that ends an Rx subscription once the given lifecycle owner
 * reaches ON_DESTROY.
 */
package app.net;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

/**
 * 在生命周期 ON_DESTROY 时自动解除 Rx 订阅
 */
public class AutoDisposeUtils {
    /**
     * A new scope provider is built on each call.
     */
    public static <T> AutoDisposeConverter<T> autoDisposable(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY));
    }
}

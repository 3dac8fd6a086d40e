/*
 * Answers SurfaceHolder calls through a java.lang.reflect proxy that matches by method name only,
 * so every lockCanvas overload gets a canvas and any other call returns null without effect. Each
 * frame is drawn into and posted as the same bitmap, so a listener must read it inside the
 * callback.
 */
package com.elsavik.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * The device's part for a wallpaper engine under Robolectric: a SurfaceHolder whose locked canvas
 * draws on one bitmap, handing each posted frame to a listener. Over no bitmap it has no canvas.
 */
public final class BitmapHolder {

    private BitmapHolder() {
    }

    public static SurfaceHolder over(Bitmap screen, Consumer<Bitmap> onFrame) {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        return screen == null ? null : new Canvas(screen);
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        onFrame.accept(screen);
                    }
                    return null;
                });
    }
}

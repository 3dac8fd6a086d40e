/*
 * A one-method contract through which a scene receives its settings Bundle; setBundle can be
 * handed null.
 */
package com.elsavik.wallpaper;

import android.os.Bundle;

/**
 * A scene that takes its settings from a Bundle. The wallpaper service hands it the Bundle of the
 * scene chosen in the settings before initialising it.
 */
public interface BundleScene {

	void setBundle(Bundle bundle);
}

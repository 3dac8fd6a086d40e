/*
 * Supplies SceneLiveWallpaper with a SceneApe, and maps each settings value to a Bundle holding a
 * pair of drawable ids.
 */
package com.valroto.planetoftheapeslivewallpaper;

import android.os.Bundle;

import com.elsavik.wallpaper.Scene;
import com.elsavik.wallpaper.SceneLiveWallpaper;

/**
 * The live wallpaper: SceneApe with the ape chosen in the settings.
 */
public class ApeLiveWallpaper extends SceneLiveWallpaper {

	@Override
	protected Scene createScene() {
		// Called once per engine, so each engine plays its own SceneApe.
		return new SceneApe(this);
	}

	/**
	 * The ape and its lightning image for a value of R.array.sceneValues; null for none, which
	 * leaves SceneApe's own default.
	 */
	@Override
	protected Bundle getSceneBundle(String scene) {
		int ape;
		int light;
		// Values are compared as exact strings. A null, "Caesar" or any unknown value falls
		// through to the null branch, since "caesar".equals(null) is false.
		if ("caesar".equals(scene)) {
			ape = R.drawable.ape_caesar;
			light = R.drawable.ape_caesar_lightening;
		} else if ("koba".equals(scene)) {
			ape = R.drawable.ape_koba;
			light = R.drawable.ape_koba_lightening;
		} else if ("rocket".equals(scene)) {
			ape = R.drawable.ape_rocket;
			light = R.drawable.ape_rocket_lightening;
		} else if ("4".equals(scene)) {
			ape = R.drawable.ape_4;
			light = R.drawable.ape_4_lightening;
		} else {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(SceneApe.APE_RESOURCE_ID, ape);
		bundle.putInt(SceneApe.APE_LIGHT_RESOURCE_ID, light);
		return bundle;
	}
}

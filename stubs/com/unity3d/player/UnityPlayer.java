// Stand-in for the Unity engine's player view: a plain solid placeholder for the engine's render
// surface. The activity that creates it becomes currentActivity, as the engine's scripts see it.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setBackgroundColor(Color.rgb(34, 68, 102));
	}
}

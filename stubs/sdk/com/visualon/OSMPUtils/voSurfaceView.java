// Stand-in for the VisualOn OSMP+ SDK view com.visualon.OSMPUtils.voSurfaceView: a plain SurfaceView.
package com.visualon.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {

	public voSurfaceView(Context context) {
		super(context);
	}

	public voSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

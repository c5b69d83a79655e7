/*
 * Applies a preset swatch color to the scene RGB picker when a swatch in the container is tapped,
 * using the color from the swatch's hex tag.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;

import cz.dratemex.ihcmarf.view.SceneRgbPicker;

class SubColorClickListener implements android.view.View.OnClickListener {

    final SceneActionAdapter adapter;
    final SceneRgbPicker sceneRgbPicker;

    SubColorClickListener(SceneActionAdapter adapter, SceneRgbPicker sceneRgbPicker)
    {
        this.adapter = adapter;
        this.sceneRgbPicker = sceneRgbPicker;
    }

    @Override
    public void onClick(View view)
    {
        // the view's tag holds the color as a hex string
        int i = Integer.parseInt((String)view.getTag(), 16);
        // "ff8040" gives 0xFF8040 with alpha bits 0; an eight-digit tag above 7fffffff makes
        // parseInt throw NumberFormatException.
        sceneRgbPicker.setColor(i);
    }
}

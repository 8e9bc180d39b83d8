/*
 * Callback that receives the tapped photo's position in the index.
 */
package com.mivorio.dev908196.app1045993;

/**
 * Told when a photo of the index is tapped.
 */
public interface PhotoSelectListener
{
	void onPhotoSelected(int position);
}

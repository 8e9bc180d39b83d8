// Stand-in for the ad service's settings, which are not part of this build: the ad placements
// that the screens name.
package com.mivorio.dev908196.app1045993;

public final class AdSettings
{
	public enum Placement
	{
		CONTENT
	}
}

/*
 * The six sounds; their ordinals serve as pager positions and as the saved "MUSIC" value.
 */
package cn.garsatix.helperzz;

enum SoundType {

	FOREST,
	BONFIRE,
	BIRD,
	SEA,
	WATERFALL,
	RIVER

}

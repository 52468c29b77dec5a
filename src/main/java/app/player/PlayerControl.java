/*
 * Declares the playback operations a player exposes to its callers, from seeking through release.
 */
package app.player;

/** player control **/
public interface PlayerControl {
	public void seekTo(long mesc);

	public void resume();

	public void pause();

	public void setVolume(float lef);

	public void setBufferSize(long srcLength);

	public void release();
}

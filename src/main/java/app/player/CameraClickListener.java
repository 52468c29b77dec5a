package app.player;

/** A click on one of the camera page's side buttons. */
public interface CameraClickListener {
    void onClick();
}

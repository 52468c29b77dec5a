package base;

/**
 * What every screen offers its helpers: closing the tip dialog it shows.
 */
public interface IBaseView {
    void dismissTip();
}

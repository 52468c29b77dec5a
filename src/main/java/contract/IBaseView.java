package contract;

/**
 * What every fragment offers its host: a hook run once its data has loaded, and closing the
 * tip dialog it shows.
 */
public interface IBaseView {
    void onDataLoaded();

    void dismissTipDialog();
}

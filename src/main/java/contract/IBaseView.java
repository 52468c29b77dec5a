package contract;

/**
 * What every fragment offers its host: a hook run once its data has loaded.
 */
public interface IBaseView {
    void onDataLoaded();
}

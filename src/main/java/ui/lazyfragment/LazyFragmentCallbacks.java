package ui.lazyfragment;

/**
 * 不管Fragment是add+show+hide模式，还是replace模式，都会回调以下方法
 */
public interface LazyFragmentCallbacks {

    /**
     * 第一次由不可见变为可见的时候回调
     */
    void onFirstVisible();

    /**
     * Fragment从不可见->可见时回调
     */
    void onResumeVisible();

    /**
     * Fragment从可见->不可见时回调
     */
    void onInvisible();

    /**
     * 这个方法表明 Fragment 可见了，应该让 View 可见
     */
    void onVisible();

    /**
     * 该Fragment第一次创建,相当于start
     */
    void onFirstCreated();

    /**
     * 是否支持懒加载的开关(默认true)，如果有ViewPager等做预加载,该接口就很有用了;
     * Fragment每次可见都会库回调onVisible();如果要避免重复更新的话,该开关的作用就能发挥了
     */
    boolean isLazyEnabled();
}

package touch;

import android.net.Uri;

import javax.annotation.Nullable;

/**
 * 图片构造接口
 */
public interface ImageSourceBuilder {

	/**
	 * 获取手势监听器
	 */
	public TouchHandler getTouchHandler();

	/**
	 * 设置手势监听器
	 */
	public ImageSourceBuilder setTouchHandler(@Nullable TouchHandler touchHandler);

	/**
	 * 设置Uri资源
	 */
	public ImageSourceBuilder setUri(Uri uri);

	/**
	 * 设置SRC资源
	 */
	public ImageSourceBuilder setSource(Object src);

}

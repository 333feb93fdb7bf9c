// Replacement for the outside request library's RequestListener, written from its callers:
// Sender calls it on its worker thread; callers reach the UI through MyPost.post.
package com.infinite.network.request;

import com.infinite.network.result.BaseResultEntity;

public interface RequestListener<T> {
	void onReceived(BaseResultEntity<T> result, IRequest<?> request);

	void onError(Exception e, IRequest<?> request);
}

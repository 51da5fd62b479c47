package com.bumptech.glide.load.p.h;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/** 
 * 在两个资源类之间进行转码的接口（比如将Bitmap转成Drawable资源）
 */
public interface ResourceTranscoder<Z, R> {

  /**
   * Transcodes the given resource to a new resource type and returns the transcoded resource.
   *
   * @param toTranscode 要转码的资源
   * @param options The set of options to apply during the transcode.
   */
  Resource<R> transcode(Resource<Z> toTranscode, Options options);
}

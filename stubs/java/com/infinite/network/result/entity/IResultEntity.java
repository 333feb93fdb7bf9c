// Replacement for the outside request library's IResultEntity, written from its callers:
// a marker for anything a request delivers; Serializable, since results travel in Intents and Bundles.
package com.infinite.network.result.entity;

import java.io.Serializable;

public interface IResultEntity extends Serializable {
}

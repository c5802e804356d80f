/*
 * The callback type that a flow hands to each step; it adds nothing to ComponentCallback.
 */
package com.vallania.sdk.flow.executor;

import com.vallania.sdk.flow.components.IComponent;

public interface FlowCallback extends IComponent.ComponentCallback {
}

/*
 * Base for flow steps: keeps the step's ad config and turns a success flag into onComplete or
 * onError on the callback.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

public abstract class BaseComponent {

    protected JSONObject adConfig;

    protected void notifyResult(IComponent.ComponentCallback callback, boolean success,
                                ComponentError error, FlowContext flowContext) {
        if (success) {
            callback.onComplete();
        } else {
            callback.onError(error);
        }
    }
}

/*
 * Contract for a flow step: it reads and writes the shared FlowContext and reports back through
 * the callback's completion or error method.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.FlowCallback;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * One step of an ad load flow.
 */
public interface IComponent {

    void execute(FlowContext flowContext, FlowCallback callback, JSONObject adConfigJson);

    interface ComponentCallback {
        void onComplete();

        void onError(ComponentError error);
    }
}

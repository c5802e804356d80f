/*
 * Retained at run time, so flow code can read a step's name and thread mode by reflection.
 */
package com.vallania.sdk.flow.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a flow step and the thread that the flow runs it on.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SceneComponent {

    String value();

    ThreadMode threadMode();

    enum ThreadMode { MAIN, BACKGROUND }
}
